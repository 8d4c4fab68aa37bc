/*
 * Declares the lookups an MVT tile builder needs to turn layer-based query parameters into dataset
 * queries: grouping attribute filters by dataset, resolving a layer to its dataset and display
 * filter, a dataset to its data source, and filling a query filter from a parameter.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;

import java.util.Map;
import java.util.Set;

/**
 * 生成 MVT 矢量瓦片时，把按图层名给出的查询参数换成按数据集查询所需的信息。
 */
public interface MVTQueryParameterAlter {

    /**
     * 把查询同一数据集的查询参数合并。
     *
     * @return key 为数据集名称，value 为查询该数据集的属性过滤条件
     */
    Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParameterSet);

    String getDataSetNameByLayerName(String layerName);

    boolean isRegionLabelTHeme(String layerName);

    String fillQueryFilter(String attributeFilter, QueryParameter temp);

    String getDataSourceNameByDataSetName(String dataSetName);

    String getDisplayFilterByLayerName(String layerName);
}
