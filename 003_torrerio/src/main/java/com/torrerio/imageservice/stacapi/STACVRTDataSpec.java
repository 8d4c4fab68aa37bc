/*
 * Holds what the service keeps for a VRT over one collection: a bounding box, a nodata value, a
 * list of asset references, a content string and two flags, with a type string defaulting to
 * "VRTData". These sit on top of the base spec fields. bbox and hrefList are stored and returned
 * as the caller's own objects, without copying.
 */
package com.torrerio.imageservice.stacapi;

import com.torrerio.imageservice.components.AssetHref;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class STACVRTDataSpec extends STACBaseSpec {
  private static final long serialVersionUID = -303421814667603663L;

  private String type = "VRTData";

  private double[] bbox;

  private double nodata;

  private String collection;

  private List<AssetHref> hrefList;

  private String content;

  private boolean isOrigin;

  private boolean isLocalFile;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public double[] getBbox() {
    return bbox;
  }

  public void setBbox(double[] bbox) {
    // Keeps the given array, so later writes to it by the caller change this object's bbox.
    this.bbox = bbox;
  }

  public double getNodata() {
    return nodata;
  }

  public void setNodata(double nodata) {
    this.nodata = nodata;
  }

  public String getCollection() {
    return collection;
  }

  public void setCollection(String collection) {
    this.collection = collection;
  }

  public List<AssetHref> getHrefList() {
    return hrefList;
  }

  public void setHrefList(List<AssetHref> hrefList) {
    this.hrefList = hrefList;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public boolean isOrigin() {
    return isOrigin;
  }

  public void setOrigin(boolean origin) {
    isOrigin = origin;
  }

  public boolean isLocalFile() {
    return isLocalFile;
  }

  public void setLocalFile(boolean localFile) {
    isLocalFile = localFile;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    STACVRTDataSpec that = (STACVRTDataSpec) o;
    // Double.compare treats NaN as equal to NaN but 0.0 and -0.0 as different, so nodata values of
    // 0.0 and -0.0 make two specs unequal.
    return Double.compare(that.nodata, nodata) == 0
        && isOrigin == that.isOrigin
        && isLocalFile == that.isLocalFile
        && type.equals(that.type)
        && Arrays.equals(bbox, that.bbox)
        && Objects.equals(collection, that.collection)
        && Objects.equals(hrefList, that.hrefList)
        && Objects.equals(content, that.content);
  }

  @Override
  public int hashCode() {
    int result =
        Objects.hash(
            super.hashCode(), type, nodata, collection, hrefList, content, isOrigin, isLocalFile);
    // bbox is added with Arrays.hashCode because Objects.hash would hash the array by identity,
    // which would not match Arrays.equals.
    result = 31 * result + Arrays.hashCode(bbox);
    return result;
  }
}
