/*
 * Serializable attachment metadata (name, size, id, content type) with a copy constructor and
 * equals and hashCode over all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 类 附件信息 */
public class AttachmentInfo implements Serializable {

  private static final long serialVersionUID = -2309141645268009760L;

  /** 附件名称 */
  public String name;

  /** 附件大小 */
  public long size;

  /** 附件 Id */
  public int id = -1;

  /** ContentType 属性 */
  public String contentType;

  /** 构造函数 */
  public AttachmentInfo() {

  }

  /** 构造函数
   *
   * @param obj 附件信息
   */
  public AttachmentInfo(final AttachmentInfo obj) {
    // A null argument throws NullPointerException here; all four fields are copied, and the
    // strings are shared rather than duplicated.
    this.name = obj.name;
    this.size = obj.size;
    this.id = obj.id;
    this.contentType = obj.contentType;
  }

  /** 重写 hashCode */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(111, 113)
        .append(this.name)
        .append(this.size)
        .append(this.id)
        .append(this.contentType)
        .hashCode();
  }

  /** 重写 equals */
  @Override
  public boolean equals(final Object obj) {
    // Matching uses only the four metadata fields, and instanceof lets any subclass instance with
    // equal metadata pass this test.
    if (!(obj instanceof AttachmentInfo)) {
      return false;
    }

    AttachmentInfo info = (AttachmentInfo) obj;
    return new EqualsBuilder()
        .append(this.name, info.name)
        .append(this.size, info.size)
        .append(this.id, info.id)
        .append(this.contentType, info.contentType)
        .isEquals();
  }
}
