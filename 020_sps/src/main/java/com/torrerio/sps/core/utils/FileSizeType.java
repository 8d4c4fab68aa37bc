/*
 * Enumerates size units from bytes to petabytes, each with a display symbol returned by toString
 * and an int code that doubles per step (1, 2, 4 up to 32); valueOf(int) maps a code back to its
 * constant.
 */
package com.torrerio.sps.core.utils;

/**
 * 文件大小类型枚举
 */
public enum FileSizeType {

  // ==========================================================================================
  // Fields
  // ==========================================================================================

  BYTE(1, "B"),

  KB(2, "KB"),

  MB(4, "MB"),

  GB(8, "GB"),

  TB(16, "TB"),

  PB(32, "PB");

  private int value;

  private String text;

  FileSizeType(int value, String text) {
    this.value = value;
    this.text = text;
  }

  // ==========================================================================================
  // Methods
  // ==========================================================================================

  public int getValue() {
    return value;
  }

  /**
   * 获取文本
   * 
   * @return 文本
   */
  @Override
  public String toString() {
    return text;
  }

  /**
   * 根据文件大小所对应的索引值获取枚举
   * 
   * @param value 索引值，取值为 {@code [1,2,4,8,16,32]} 6种情况
   * @return 文件大小类型枚举
   */
  public static FileSizeType valueOf(int value) {

    // Overloads the built-in valueOf(String) by looking up the numeric code instead of the name;
    // for example 8 gives GB.
    if (value == 1) {
      return BYTE;
    } else if (value == 2) {
      return KB;
    } else if (value == 4) {
      return MB;
    } else if (value == 8) {
      return GB;
    } else if (value == 16) {
      return TB;
    } else if (value == 32) {
      return PB;
    }

    // Any code outside the six listed, such as 0 or 3, falls back to BYTE instead of failing.
    return BYTE;
  }

}
