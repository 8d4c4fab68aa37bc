/*
 * Represents a search result as a feature collection: a type string defaulting to
 * "FeatureCollection", optional context and a list of item specs, on top of the base fields.
 * Features can be replaced in one step with setFeatures or appended with addFeature.
 */
package com.torrerio.imageservice.stacapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class STACItemCollectionSpec extends STACBaseSpec {
  private static final long serialVersionUID = 1397816184175410896L;

  private String type = "FeatureCollection";

  private STACContextSpec context;

  private List<STACItemSpec> features;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public STACContextSpec getContext() {
    return context;
  }

  public void setContext(STACContextSpec context) {
    this.context = context;
  }

  public List<STACItemSpec> getFeatures() {
    // Returns the stored list itself, not a read-only view, so changes the caller makes to it show
    // up in this object.
    return features != null ? features : Collections.emptyList();
  }

  public void addFeature(STACItemSpec feature) {
    if (features == null) {
      features = new ArrayList<>();
    }

    features.add(feature);
  }

  public void setFeatures(List<STACItemSpec> features) {
    if (features != null) {
      this.features = new ArrayList<>(features);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Includes the base fields, so two results that differ only in links are unequal.
    if (!super.equals(o)) return false;
    STACItemCollectionSpec that = (STACItemCollectionSpec) o;
    return Objects.equals(type, that.type)
        && Objects.equals(context, that.context)
        && Objects.equals(features, that.features);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), type, context, features);
  }
}
