/*
 * Lists the aggregation kinds: geohash grid bucketing, and field maximum, minimum, average and
 * sum.
 */
package com.torrerio.services.components.commontypes;

public enum  AggregationType {
    /**
     * 按地理位置划分的分桶聚合
     */
    geohash_grid,

    /**
     * 求字段最大值
     */
    max,
    
    /**
     * 求字段最小值
     */
    min,
    
    /**
     * 求字段平均值
     */
    avg,
    
    /**
     * 求字段和值
     */
    sum
}
