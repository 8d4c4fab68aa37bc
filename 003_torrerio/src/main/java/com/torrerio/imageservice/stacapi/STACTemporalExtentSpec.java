/*
 * Holds time intervals as rows of strings plus a TRS string that starts with a default value; like
 * the spatial spec, it clones arrays on the way in and out and compares them by content.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class STACTemporalExtentSpec implements Serializable {
  private static final long serialVersionUID = -8237835431960167844L;

  private String[][] interval;

  private String trs = "http://www.opengis.net/def/uom/ISO-8601/0/Gregorian";

  public STACTemporalExtentSpec(String[][] interval) {
    if (interval != null) {
      this.interval = interval.clone();
    }
  }

  public String[][] getInterval() {
    return interval != null ? interval.clone() : null;
  }

  public void setInterval(String[][] interval) {
    if (interval != null) {
      this.interval = interval.clone();
    }
  }

  public String getTrs() {
    return trs;
  }

  public void setTrs(String trs) {
    this.trs = trs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACTemporalExtentSpec that = (STACTemporalExtentSpec) o;
    return Arrays.deepEquals(interval, that.interval) && Objects.equals(trs, that.trs);
  }

  @Override
  public int hashCode() {
    // If trs is set to null and interval is null, Objects.hash gives 31 and deepHashCode gives 0,
    // so the result is 31 * 31 + 0 = 961.
    int result = Objects.hash(trs);
    result = 31 * result + Arrays.deepHashCode(interval);
    return result;
  }
}
