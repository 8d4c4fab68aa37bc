/*
 * Decides whether an OGC filter tree can run as one data query, and builds that query. canExecute
 * searches the tree recursively for spatial filters under And/Or. getQuery turns the filter into a
 * where clause through FilterParser and reads any spatial parameters that Parameters collected. It
 * then hands the query to QueryTool.setQuery to fill in the type and the fields.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterParser;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.ogc.filter.SpatialFilter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.util.Map;

/**
 * 把过滤器变为查询。不含 And/Or 的过滤器，以及其下没有空间过滤条件的 And/Or，可以作为一个查询执行；
 * 其余的由调用方拆成子过滤器分别执行后再合并。
 */
public final class FilterExecutor {

    private FilterExecutor() {
    }

    /**
     * A filter that is not And/Or returns true even when it is spatial; only a spatial filter
     * somewhere under an And or Or makes the result false.
     */
    public static boolean canExecute(Filter filter) {
        FilterType type = filter.getFilterType();
        if (FilterType.And.equals(type) || FilterType.Or.equals(type)) {
            return !containsSpatialFilter(filter);
        }
        return true;
    }

    /**
     * Depth-first search that skips null sub-expressions.
     */
    private static boolean containsSpatialFilter(Filter filter) {
        if (filter instanceof SpatialFilter) {
            return true;
        }
        for (int i = 0; i < filter.getSubExpressionCount(); i++) {
            Filter sub = filter.getSubExpression(i);
            if (sub != null && containsSpatialFilter(sub)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 属性条件生成 where 子句的 NormalQuery；带空间条件时生成 SpatialQuery。
     */
    public static Query[] getQuery(Filter filter, FeatureType featureType, String propertyName,
            DescribeFeatureType describeFeatureType) throws OGCException {
        Parameters parameters = new Parameters(featureType);
        String whereClause = FilterParser.createWhereClause(filter, parameters);
        // Spatial parameters are keyed by integer; only entry 0 is read, and its array is taken as
        // the mode first, then the geometry.
        Map<Integer, Object[]> spatial = parameters.getParameters();
        String prefix = featureType.name.getPrefix();
        String localPart = featureType.name.getLocalPart();
        NormalQuery query;
        if (spatial.isEmpty()) {
            query = new NormalQuery();
            query.attributeFilter = whereClause;
        } else {
            SpatialQuery spatialQuery = new SpatialQuery();
            spatialQuery.mode = (SpatialQueryMode) spatial.get(0)[0];
            spatialQuery.geometry = (Geometry) spatial.get(0)[1];
            query = spatialQuery;
        }
        new QueryTool().setQuery(query, prefix, localPart, propertyName, featureType, describeFeatureType);
        // Always returns exactly one query; splitting a filter into several queries is left to the
        // caller.
        return new Query[] { query };
    }
}
