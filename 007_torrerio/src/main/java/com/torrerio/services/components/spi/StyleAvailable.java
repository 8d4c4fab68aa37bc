package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;

/**
 *
 * 在 {@link TiledVectorProvider} 中，提供样式获取接口
 * <p>
 * 提供方可以设计接口实现此功能.
 *
 */
public interface StyleAvailable {
    /**
     * 获取矢量样式。
     *
     * @param mapName
     *            地图名称
     *
     * @param layerNames
     *            查询的图层名称数组
     *
     * @param vectorStyleType
     *            矢量样式类型
     *
     * @return 样式
     */
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType);

    /**
     * Overload that carries the whole selection in one VectorStyleParameter, instead of a map
     * name, a layer name array and a style type.
     */
    public VectorStyle getVectorStyle(VectorStyleParameter parameter);
}
