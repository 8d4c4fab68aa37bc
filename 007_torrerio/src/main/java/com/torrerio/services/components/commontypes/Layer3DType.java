package com.torrerio.services.components.commontypes;

/**
 * @description 图层类型
 */
public enum Layer3DType {
    /**
     * 未知类型的图层
     */
    None,

    /**
     * 地图图层
     */
    MapLayer,

    /**
     * KML 图层
     */
    KMLLayer,

    /**
     * KMZ 图层
     */
    KMZLayer,

    /**
     * 影像文件图层
     */
    ImageFileLayer,

    /**
     * 模型图层
     */
    ModelLayer,

    /**
     * 地形文件图层
     */
    TerrainFileLayer,

    /**
     * 影像集图层
     */
    GeImageLayer,

    /**
     * 三维矢量图层
     */
    VectorLayer,

    /**
     * osgb格式的图层
     */
    OSGBLayer,

    /**
     * 体数据图层类型
     */
    VOLUMEFILE,

    /**
     * 组图层
     */
    GroupLayer,
}
