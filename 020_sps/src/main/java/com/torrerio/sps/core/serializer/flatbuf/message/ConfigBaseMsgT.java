/*
 * Mutable object form of ConfigBaseMsg, filled by its unpackTo and read by its pack.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

@SuppressWarnings("unused")
public class ConfigBaseMsgT {
  private String name;

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  private String title;

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title = title; }

  private boolean isExposed;

  public boolean getIsExposed() { return isExposed; }

  public void setIsExposed(boolean isExposed) { this.isExposed = isExposed; }

  private String description;

  public String getDescription() { return description; }

  public void setDescription(String description) { this.description = description; }


  /**
   * These values equal the table's defaults, so an untouched object packs to a table with no
   * stored fields.
   */
  public ConfigBaseMsgT() {
    this.name = null;
    this.title = null;
    this.isExposed = false;
    this.description = null;
  }
}
