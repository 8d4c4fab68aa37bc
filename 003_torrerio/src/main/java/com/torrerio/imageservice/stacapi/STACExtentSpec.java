/*
 * Pairs a spatial and a temporal extent for a collection; either part may be null, and equality
 * and hashing delegate to those two objects.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Objects;

public class STACExtentSpec implements Serializable {
  private static final long serialVersionUID = -113579485985989753L;

  private STACSpatialSpec spatial;

  private STACTemporalExtentSpec temporal;

  public STACSpatialSpec getSpatial() {
    return spatial;
  }

  public void setSpatial(STACSpatialSpec spatial) {
    this.spatial = spatial;
  }

  public STACTemporalExtentSpec getTemporal() {
    return temporal;
  }

  public void setTemporal(STACTemporalExtentSpec temporal) {
    this.temporal = temporal;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACExtentSpec that = (STACExtentSpec) o;
    // Objects.equals handles a null part on either side, so two extents that both lack temporal
    // data still compare equal.
    return Objects.equals(spatial, that.spatial) && Objects.equals(temporal, that.temporal);
  }

  @Override
  public int hashCode() {
    return Objects.hash(spatial, temporal);
  }
}
