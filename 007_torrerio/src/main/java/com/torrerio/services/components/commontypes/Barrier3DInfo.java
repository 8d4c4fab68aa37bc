/*
 * Serializable result item of a 3D barrier query: the barrier point, a layer id and a layer name.
 * The copy constructor gives the copy its own Point3D, and equals and hashCode compare point, id
 * and layer name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 类 三维分析获取障碍物结果。 */
public class Barrier3DInfo implements Serializable {

  private static final ResourceManager RESOURCE =
      ResourceManager.getCommontypesResource();

  private static final long serialVersionUID = 6974034879080369894L;

  // 障碍物点
  public Point3D point;
  // 图层 Id
  public int id;
  // 图层名称
  public String layerName;

  public Barrier3DInfo() {

  }

  /** 构造函数
   *
   * @param barrier3DInfo 障碍物查询结果项对象
   */
  public Barrier3DInfo(Barrier3DInfo barrier3DInfo) {
    // A null source is rejected with IllegalArgumentException carrying the
    // constructor.argument.null message.
    if (barrier3DInfo == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage(
          "constructor.argument.null", Barrier3DInfo.class.getName()));
    }

    // A fresh Point3D built from x, y and z means changing the copy's point leaves the source
    // untouched; a null point stays null.
    if (barrier3DInfo.point != null) {
      this.point = new Point3D(barrier3DInfo.point.x, barrier3DInfo.point.y,
          barrier3DInfo.point.z);
    }

    this.id = barrier3DInfo.id;
    this.layerName = barrier3DInfo.layerName;
  }

  /** 重写 equals。 */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof Barrier3DInfo)) {
      return false;
    }

    Barrier3DInfo barrier3dInfo = (Barrier3DInfo) obj;
    // Point comparison goes through Point3D.equals, so two infos match only as far as that method
    // judges their points equal.
    return new EqualsBuilder().append(this.point, barrier3dInfo.point)
        .append(this.id, barrier3dInfo.id)
        .append(this.layerName, barrier3dInfo.layerName).isEquals();

  }

  /** 重写 hashCode。 */
  @SuppressWarnings("checkstyle:magicnumber")
  @Override
  public int hashCode() {

    final int multiplierNonZeroOddNumberOne = 179, multiplierNonZeroOddNumberTwo = 175;
    return new HashCodeBuilder(multiplierNonZeroOddNumberOne, multiplierNonZeroOddNumberTwo).append(this.point)
        .append(this.id).append(this.layerName).toHashCode();
  }
}
