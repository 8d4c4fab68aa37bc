/*
 * Lists the statistics that can be computed over a field's values.
 */
package com.torrerio.services.components.commontypes;

/**
 * 字段统计的方式（常量与引擎同名，按名称转换）
 */
public enum StatisticMode {
    MAX,
    MIN,
    AVERAGE,
    SUM,
    STDDEVIATION,
    VARIANCE;
}
