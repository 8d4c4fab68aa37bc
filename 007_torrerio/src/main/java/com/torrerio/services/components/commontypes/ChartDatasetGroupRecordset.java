/*
 * Bundles the chart recordsets found for one dataset group under that group's name.
 * ChartFeatureQueryResult holds an array of these.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 海图表达数据集记录集信息
 */
public class ChartDatasetGroupRecordset implements Serializable {

    private static final long serialVersionUID = -3140113859305452384L;

    /**
     * 当前记录集对应的数据集组名称
     */
    public String datasetGroupName;

    /**
     * 当前数据集组下的记录集
     */
    public ChartRecordset[] chartRecordsets;
}
