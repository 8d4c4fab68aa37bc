/*
 * A STAC item as a GeoJSON feature: an id, a type that starts as "Feature", a geometry, a bbox
 * array, the collection id, named assets and a map of properties, built on STACBaseSpec.
 * Properties can be set as a whole map or one at a time through putProperty, which creates the map
 * on first use. equals and hashCode include the base class, compare bbox by array content and
 * compare the maps by their entries.
 */
package com.torrerio.imageservice.stacapi;

import com.torrerio.services.ietf.geojson.Geometry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A STAC item: one image of a collection, as a GeoJSON feature with assets and properties.
 */
public class STACItemSpec extends STACBaseSpec {
  private static final long serialVersionUID = 2946316011834574853L;

  private String id;

  private String type = "Feature";

  private Geometry<?, ?> geometry;

  /**
   * The bbox array is stored and returned without copying.
   */
  private double[] bbox;

  private String collection;

  private Map<String, STACAssetSpec> assets;

  private Map<String, Object> properties;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Geometry<?, ?> getGeometry() {
    return geometry;
  }

  public void setGeometry(Geometry<?, ?> geometry) {
    this.geometry = geometry;
  }

  public double[] getBbox() {
    return bbox;
  }

  public void setBbox(double[] bbox) {
    this.bbox = bbox;
  }

  public String getCollection() {
    return collection;
  }

  public void setCollection(String collection) {
    this.collection = collection;
  }

  public Map<String, STACAssetSpec> getAssets() {
    return assets;
  }

  /**
   * The assets map is kept as given, so later changes the caller makes to it show in the item.
   */
  public void setAssets(Map<String, STACAssetSpec> assets) {
    this.assets = assets;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, Object> properties) {
    this.properties = properties;
  }

  /**
   * Creates the properties map on first use.
   */
  public void putProperty(String key, Object value) {
    // A map set earlier through setProperties is used and changed in place; if that map is
    // unmodifiable, the put throws.
    if (properties == null) {
      properties = new HashMap<>();
    }
    // Putting a key again replaces its earlier value.
    properties.put(key, value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    STACItemSpec that = (STACItemSpec) o;
    // bbox goes through Arrays.equals, so [0,0,1,1] in two separate arrays matches.
    return Objects.equals(id, that.id)
        && Objects.equals(type, that.type)
        && Objects.equals(geometry, that.geometry)
        && Arrays.equals(bbox, that.bbox)
        && Objects.equals(collection, that.collection)
        && Objects.equals(assets, that.assets)
        && Objects.equals(properties, that.properties);
  }

  @Override
  public int hashCode() {
    // bbox is kept out of Objects.hash and added through Arrays.hashCode, because Objects.hash
    // would hash the array by identity and break agreement with equals.
    return 31 * Objects.hash(super.hashCode(), id, type, geometry, collection, assets, properties)
        + Arrays.hashCode(bbox);
  }
}
