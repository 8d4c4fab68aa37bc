/*
 * Holds the inputs for a minimum-distance computation against a reference dataset: where the
 * reference data lives and how it is filtered, the distance band, and whether and where results
 * are saved. All fields are public and are set directly.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 计算最小空间距离参数设置
 */
public class AbstractComputeMinDistanceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 参考数据集所在数据源名称。
     */
    public String referenceDatasourceName;
    /**
     * 参考数据集名称。
     */
    public String referenceDatasetName;
    /**
     * 参考数据集查询条件。
     */
    public QueryParameter referenceFilterQueryParameter;
    /**
     * 最小距离，目标地物的最小半径。小于该距离的不作为结果几何对象。
     */
    public double minDistance;
    /**
     * 最大距离，目标地物的最大半径。大于该距离的不作为结果几何对象。
     */
    public double maxDistance;
    /**
     * 是否将结果保存到数据集中。
     */
    public boolean isCreateResultDataset;
    /**
     * 结果数据源。
     */
    public String resultDatasourceName;
    /**
     * 结果保存的数据集名称。
     */
    public String resultDatasetName;

    public AbstractComputeMinDistanceParameter() {
    }

    /**
     * Copies every field: strings and primitives are assigned, and the filter query is duplicated
     * through the QueryParameter copy constructor so the copy does not share it. A null argument
     * fails with NullPointerException on the first field read.
     */
    public AbstractComputeMinDistanceParameter(AbstractComputeMinDistanceParameter other) {
        referenceDatasourceName = other.referenceDatasourceName;
        referenceDatasetName = other.referenceDatasetName;
        referenceFilterQueryParameter = other.referenceFilterQueryParameter == null ? null : new QueryParameter(other.referenceFilterQueryParameter);
        minDistance = other.minDistance;
        maxDistance = other.maxDistance;
        isCreateResultDataset = other.isCreateResultDataset;
        resultDatasourceName = other.resultDatasourceName;
        resultDatasetName = other.resultDatasetName;
    }
}
