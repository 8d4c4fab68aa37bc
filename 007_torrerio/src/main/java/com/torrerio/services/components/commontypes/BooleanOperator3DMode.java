package com.torrerio.services.components.commontypes;

/**
 * UNKNOWN is declared first, so its ordinal is zero.
 */
public enum BooleanOperator3DMode {

  /*
   * 未知
   */
  UNKNOWN,
  /*
   * 交模式
   */
  INTERSECT,
  /*
   * 差模式
   */
  ERASE,
  /*
   * 并模式
   */
  UNION
}
