package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorStyleType;

/**
 * 在 {@link TiledVectorProvider} 中，提供矢量样式更新接口
 * <p>
 * 提供方可以设计接口实现此功能.
 *
 */
public interface StyleUpdatable {
    /**
     * 更新矢量样式
     *
     * @param dataSourceWithDatasetName
     *            数据源名称/数据集名称，对应矢量数据的图层标识
     *
     * @param vectorStyleType
     *            矢量样式类型
     *
     * @param vectorStyle
     *            矢量样式字符串
     */
    public void updateVectorStyle(String dataSourceWithDatasetName, VectorStyleType vectorStyleType, String vectorStyle);
}
