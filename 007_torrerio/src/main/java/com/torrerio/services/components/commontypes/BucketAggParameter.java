/*
 * Bucket aggregation parameter that adds a list of metric sub-aggregations to the inherited
 * aggregation settings.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

/**
 * 桶聚合
 */
public class BucketAggParameter extends AggregationParameter {

    private static final long serialVersionUID = 1L;

    /**
     * 子聚合列表
     */
    public List<MetricsAggParameter> subAggs;

    /**
     * Stores the given list reference, replacing any earlier one, and returns this so calls can be
     * chained.
     */
    public AggregationParameter subAgg(List<MetricsAggParameter> subAggs) {
        this.subAggs = subAggs;
        return this;
    }
}
