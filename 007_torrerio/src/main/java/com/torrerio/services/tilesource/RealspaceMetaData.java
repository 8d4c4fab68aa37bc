/*
 * Base metadata for realspace caches, adding user extension fields, a tile output format and a
 * file extension to MetaData. The copy constructor puts the extension fields into a new HashMap,
 * so the copy's map changes on its own, while a null map stays null. equals and hashCode take
 * these three fields on top of the parent's.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class RealspaceMetaData extends MetaData {
  /**
   * 个人性拓展元数据。
   */
  public Map<String, String> userExtendFields = new HashMap<String, String>();
  public OutputFormat tileFormat;
  public String fileExtentName;

  public RealspaceMetaData() {

  }

  public RealspaceMetaData(RealspaceMetaData metaData) {
    super(metaData);
    // Reached only after super(metaData) has run, so MetaData's constructor sees a null first.
    if (metaData == null) {
      throw new IllegalArgumentException();
    }
    if (metaData.userExtendFields == null) {
      this.userExtendFields = null;
    } else {
      this.userExtendFields = new HashMap<String, String>(metaData.userExtendFields);
    }
    this.tileFormat = metaData.tileFormat;
    this.fileExtentName = metaData.fileExtentName;

  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder(1127, 1129);
    builder.append(super.hashCode());
    builder.append(userExtendFields);
    builder.append(tileFormat);
    builder.append(fileExtentName);
    return builder.toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof RealspaceMetaData)) {
      return false;
    }
    return super.equals(obj) && equalsFields((RealspaceMetaData) obj);
  }

  private boolean equalsFields(RealspaceMetaData metaData) {
    // Maps compare with Map.equals, so insertion order does not matter.
    return new EqualsBuilder().append(this.userExtendFields, metaData.userExtendFields)
        .append(this.tileFormat, metaData.tileFormat).append(this.fileExtentName, metaData.fileExtentName)
        .isEquals();
  }
}
