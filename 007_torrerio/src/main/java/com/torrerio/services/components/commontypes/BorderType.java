package com.torrerio.services.components.commontypes;

/**
 * 边界点类别。
 */
public enum BorderType {

  /**
   * 拓扑边界。
   */
  TOPOBORDER,

  /**
   * 投影边界。
   */
  PROJECTBORDER
}
