/*
 * Serializable 3D box defined by a lower and an upper Point3D, with value equality and hashing
 * over both corners.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 三维包围盒。 */
public class BoundingBox3D implements Serializable {

  /** 最小值坐标点。 */
  public Point3D lower;

  /** 最大值坐标点。 */
  public Point3D upper;

  public BoundingBox3D() {

  }

  /** 构造函数。
   *
   * @param lower 左下角
   * @param upper 右上角
   */
  public BoundingBox3D(Point3D lower, Point3D upper) {
    // Stores the given points themselves, not copies, so later changes to those points show in
    // this box.
    this.lower = lower;
    this.upper = upper;
  }

  @Override
  public String toString() {
    // Uses each point's toString and prints null for a missing corner, as in
    // lower=null,upper=null.
    return String.format("lower=%s,upper=%s", lower,
        upper);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BoundingBox3D)) {
      return false;
    }
    BoundingBox3D that = (BoundingBox3D) obj;
    return new EqualsBuilder().append(lower, that.lower)
        .append(upper, that.upper).isEquals();
  }

  @SuppressWarnings("checkstyle:magicnumber")
  @Override
  public int hashCode() {
    final int multiplierOddNonzeroNumberOne = 1111, multiplierOddNonzeroNumberTwo = 1113;
    return new HashCodeBuilder(multiplierOddNonzeroNumberOne, multiplierOddNonzeroNumberTwo)
        .append(lower).append(upper).hashCode();
  }

}
