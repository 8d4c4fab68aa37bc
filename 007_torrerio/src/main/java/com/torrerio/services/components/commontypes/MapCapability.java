package com.torrerio.services.components.commontypes;

/**
 * 地图服务能力枚举
 */
public enum MapCapability {
    /** 地图图片 */
    MapImage,
    /** UTFGrid 图片 */
    UTFGrid,
    /** 矢量瓦片 */
    VectorTile,
    /** 面积 */
    Area,
    /** 图表要素信息查询 */
    CharFeatureInfoSpecs,
    /** 图表简写类型查询 */
    ChartAcronymClassify,
    /** 地图缓存 */
    Cache,
    /** 距离 */
    Distance,
    /** 高亮图片 */
    HighlightImage,
    /** 矩形查询 */
    BoundsQuery,
    /** 图表属性查询 */
    ChartAttributeQuery,
    /** 距离查询 */
    DistanceQuery,
    /** 最近地物查找 */
    FindNearest,
    /** 空间查询 */
    SpatialQuery,
    /** 属性查询 */
    SqlQuery,
    /** 符号 */
    Symbol,
    /** 临时图层 */
    TempLayer,
    /** 跟踪图层 */
    TrackingLayer,
    /** 关键字查询 */
    KeywordsQuery,
    /** 缓存只读 */
    CacheReadOnly,
    /** MVT 服务*/
    MVTCapabilities,
    /** 提供了 MapBox GL 样式的地图服务 */
    MBStyle
}
