/*
 * Attachment metadata plus its raw byte content; equality and hashing extend the inherited
 * metadata checks with the byte array.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 类 附件 */
public class Attachment extends AttachmentInfo {

  private static final long serialVersionUID = 4353987247995859927L;

  /** 附件内容 */
  public byte[] data;

  /** 重写 hashCode */
  @Override
  public int hashCode() {
    // The byte array is hashed element by element, so two attachments holding equal bytes in
    // different arrays hash alike.
    return new HashCodeBuilder(111, 113).appendSuper(super.hashCode())
        .append(this.data).hashCode();
  }

  /** 重写 equals */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Attachment)) {
      return false;
    }

    Attachment attachment = (Attachment) obj;
    return new EqualsBuilder().appendSuper(super.equals(obj))
        .append(this.data, attachment.data).isEquals();
  }
}
