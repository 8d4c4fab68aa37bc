/*
 * Provider contract for nautical chart maps. It lists special feature-point settings and queries
 * chart features by map name, layer names and a parameter set, optionally bounded by a rectangle.
 * The right-click bounds query is a default method that throws UnsupportedOperationException, so
 * implementers override it only if they support that query.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartFeatureQueryResult;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * 海图功能接口类
 */
public interface ChartMapProvider {


    /**
     * 获取海图时的特殊点设置
     */
    List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs();

    /**
     * 查询海图(基于范围的查询)(类似于矢量查询)
     */
    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParamSet);

    /**
     * 查询海图(基于几何对象的查询)(类似于矢量查询)
     */
    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParamSet, Rectangle2D rectangle);

    /**
     * 右键查询海图（基于范围的查询）(类似于栅格查询)
     */
    default ChartFeatureQueryResult queryChartFeatureByBounds(String mapName, Rectangle2D rectangle) {
        throw new UnsupportedOperationException();
    }
}
