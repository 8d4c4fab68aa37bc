/*
 * Carries the two names a layer field query can use: a layer name within a map group, or a global
 * layer name.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @description 图层字段查询参数
 */
public class LayerFieldsQueryParameter implements Serializable {
    private static final long serialVersionUID = -7552145826363982725L;

    /**
     * 图层名称，用于唯一标识地图分组中的某个图层
     */
    public String layerName;

    /**
     * 全局图层名称，用于唯一标识某个单独的图层
     */
    public String globalLayerName;
}
