/*
 * Public field holder that QueryTool.setQuery fills; executeQuery picks the data call from the
 * runtime subclass.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * WFS 1.0.0 对一个要素类型（数据源:数据集）的查询。
 */
public class Query {

    public String datasourceName;

    public String datasetName;

    public FeatureType type;

    /** 要返回的属性字段，null 表示全部。 */
    public String[] fields;

    /**
     * setQuery sets this to false when the named properties leave out the geometry property.
     */
    public boolean includeGeometry = true;

    public LogicalOperation logicalOperation = LogicalOperation.OR;

    /** 最多返回的要素数，-1 表示不限。 */
    public int maxFeatures = -1;
}
