/*
 * A serializable context block of a search response, with returned and matched counts and a
 * returnClipRegion flag, compared by value.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Objects;

/**
 * The context of a search result: how many items matched and how many were returned.
 */
public class STACContextSpec implements Serializable {
  private static final long serialVersionUID = -6170467383498395712L;

  /**
   * Counts are ints that read 0 until set; nothing here ties returned to matched, so a page of 10
   * out of 250 hits is set as returned 10 and matched 250.
   */
  private int returned;

  private int matched;

  private boolean returnClipRegion;

  public int getReturned() {
    return returned;
  }

  public void setReturned(int returned) {
    this.returned = returned;
  }

  public int getMatched() {
    return matched;
  }

  public void setMatched(int matched) {
    this.matched = matched;
  }

  public boolean isReturnClipRegion() {
    return returnClipRegion;
  }

  public void setReturnClipRegion(boolean returnClipRegion) {
    this.returnClipRegion = returnClipRegion;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACContextSpec that = (STACContextSpec) o;
    // All three fields take part, so two contexts that differ only in returnClipRegion are
    // unequal.
    return returned == that.returned
        && matched == that.matched
        && returnClipRegion == that.returnClipRegion;
  }

  @Override
  public int hashCode() {
    return Objects.hash(returned, matched, returnClipRegion);
  }
}
