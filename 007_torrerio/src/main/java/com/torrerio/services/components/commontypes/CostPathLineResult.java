/*
 * Result type that adds no fields of its own; both constructors defer entirely to
 * DatasetSpatialAnalystResult.
 */
package com.torrerio.services.components.commontypes;

/**
 * 最小耗费路径分析的结果：存储路径的数据集。
 */
public class CostPathLineResult extends DatasetSpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    public CostPathLineResult() {
        super();
    }

    public CostPathLineResult(CostPathLineResult other) {
        super(other);
    }
}
