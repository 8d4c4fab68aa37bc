package com.torrerio.services.components.commontypes;

/**
 * 文件类型的枚举
 */
public enum  FileType {
    /**
     * OSGB缓存文件
     */
    OSGBCacheFile,
    /**
     * 体积OSGB缓存文件
     */
    VolumeOSGBCacheFile,
    /**
     * 点图标缓存文件
     */
    IconPointCache,
    /**
     * 贴地线缓存文件
     */
    ClampGroundLineCache,
    /**
     * 贴对象线缓存文件
     */
    ClampObjectLineCache,
    /**
     * 贴地面缓存文件
     */
    ClampGroundPolygonCache,
    /**
     * 贴对象面缓存文件
     */
    ClampObjectPolygonCache,
    /**
     * 拉伸贴合面缓存文件
     */
    ExtendClampPolygonCache,
    /**
     * OSGB地形文件
     */
    OSGBTerrainFile,
    /**
     * 文字缓存文件
     */
    TextCache,
    /**
     * 点云文件
     */
    PointCloudFile,
    /**
     * OSGB文件
     */
    OSGBFile,
    /**
     * 三维切片文件
     */
    ThreeDTiles,
    /**
     * 贴地实时栅格缓存文件
     */
    ClampGroundRealtimeRasterCache,
    /**
     * 线特效缓存文件
     */
    PolylineEffect

}
