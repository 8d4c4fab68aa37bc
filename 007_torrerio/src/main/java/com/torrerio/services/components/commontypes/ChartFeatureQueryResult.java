/*
 * Result of a chart feature query: the total count of matching records, plus the recordsets
 * grouped by dataset group.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 海图表达要素信息查询结果类
 */
public class ChartFeatureQueryResult implements Serializable {

    private static final long serialVersionUID = 4373621800988101979L;

    /**
     * 总符合条件记录数
     */
    public int totalCount;

    /**
     * 数据集组记录集
     */
    public ChartDatasetGroupRecordset[] recordsets;
}
