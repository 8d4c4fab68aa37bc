/*
 * Holds a collection's bounding boxes as rows of coordinates together with a CRS string; arrays
 * are cloned on the way in and out, and equality compares array contents.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class STACSpatialSpec implements Serializable {
  private static final long serialVersionUID = -8201773078113440917L;

  private double[][] bbox;

  private String crs;

  public STACSpatialSpec(double[][] bbox, String crs) {
    if (bbox != null) {
      // clone copies only the outer array; each inner coordinate row is still shared with the
      // caller.
      this.bbox = bbox.clone();
    }

    this.crs = crs;
  }

  public double[][] getBbox() {
    // Returns null when no boxes were ever set.
    return bbox != null ? bbox.clone() : null;
  }

  public void setBbox(double[][] bbox) {
    if (bbox != null) {
      this.bbox = bbox.clone();
    }
  }

  public String getCrs() {
    return crs;
  }

  public void setCrs(String crs) {
    this.crs = crs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACSpatialSpec that = (STACSpatialSpec) o;
    return Arrays.deepEquals(bbox, that.bbox) && Objects.equals(crs, that.crs);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(crs);
    // Arrays.deepHashCode is needed because Objects.hash would hash the array by identity.
    result = 31 * result + Arrays.deepHashCode(bbox);
    return result;
  }
}
