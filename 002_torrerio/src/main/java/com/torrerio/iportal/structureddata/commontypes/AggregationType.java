package com.torrerio.iportal.structureddata.commontypes;

/**
 * <p>描述：空间聚合的类型</p>
 * <p>功能：定义空间聚合的类型</p>
 */
public enum AggregationType {


  /**
   * 聚合统计有多少个要素
   */
  COUNT,

  /**
   * 聚合统计字段的最大值
   */
  MAX,

  /**
   * 聚合统计字段的最小值
   */
  MIN,

  /**
   * 聚合统计字段的平均值
   */
  AVG,

  /**
   * 聚合统计字段的总和
   */
  SUM
}
