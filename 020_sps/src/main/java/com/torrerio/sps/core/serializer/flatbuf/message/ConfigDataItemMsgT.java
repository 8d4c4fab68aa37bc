/*
 * Mutable object form of ConfigDataItemMsg; base holds a nested ConfigBaseMsgT that pack writes
 * first and unpack leaves null when the table has no base.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

@SuppressWarnings("unused")
public class ConfigDataItemMsgT {
  private ConfigBaseMsgT base;

  public ConfigBaseMsgT getBase() { return base; }

  public void setBase(ConfigBaseMsgT base) { this.base = base; }

  private boolean isRequired;

  public boolean getIsRequired() { return isRequired; }

  public void setIsRequired(boolean isRequired) { this.isRequired = isRequired; }

  private String originId;

  public String getOriginId() { return originId; }

  public void setOriginId(String originId) { this.originId = originId; }


  /**
   * Defaults match the table's defaults, so an untouched object packs with no stored fields.
   */
  public ConfigDataItemMsgT() {
    this.base = null;
    this.isRequired = false;
    this.originId = null;
  }
}
