/*
 * Extends a feature query result with a list of aggregation features. The copying constructor
 * takes the count, features, URI list and total from an existing result. aggregations() then
 * attaches the aggregation list and returns this, so both can be chained in one expression.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

public class GetAggregationResultContent extends GetFeatureResultContent {

    private static final long serialVersionUID = 1L;

    public List<Feature> aggregations;

    public GetAggregationResultContent() {

    }

    /**
     * The lists are shared by reference, not copied; a null argument throws NullPointerException
     * on the first field read.
     */
    public GetAggregationResultContent(GetFeatureResultContent resultContent) {
        this.featureCount = resultContent.featureCount;
        this.features = resultContent.features;
        this.featureUriList = resultContent.featureUriList;
        this.totalCount = resultContent.totalCount;
    }

    public GetAggregationResultContent aggregations(List<Feature> aggregations) {
        this.aggregations = aggregations;
        return this;
    }

}
