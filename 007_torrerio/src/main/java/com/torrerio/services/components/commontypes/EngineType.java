package com.torrerio.services.components.commontypes;

/**
 * 数据源引擎类型
 */
public enum EngineType {
    /**
     * 图片插件
     */
    IMAGEPLUGINS,

    /**
     * 外部数据源Ogc
     */
    OGC,

    /**
     * ORACLE数据库
     */
    ORACLEPLUS,

    /**
     * 空间数据库引擎
     */
    @Deprecated
    SDBPLUS,

    /**
     * SQLPlus 数据库引擎
     */
    SQLPLUS,

    /**
     * UDB 引擎
     */
    UDB,

    /**
     * UDBX 引擎
     */
    UDBX,

    /**
     * 外部数据源ES
     */
    ES,

    /**
     * 外部数据源GoogleMaps
     */
    GOOGLEMAPS,

    /**
     * 外部数据源SuperMapCloud
     */
    SUPERMAPCLOUD,

    /**
     * 外部数据源PostgreSQL
     */
    POSTGRESQL,

    /**
     * 外部数据源PostGIS
     */
    POSTGIS,

    /**
     * 外部数据源KingBase
     */
    KINGBASE,

    /**
     * 外部数据源DB2
     */
    DB2,

    /**
     * 外部数据源NetCDF
     */
    @Deprecated
    NetCDF,

    /**
     * 外部数据源ISERVERREST
     */
    ISERVERREST,

    /**
     * 外部数据源MapWorld
     */
    MAPWORLD,

    /**
     * 外部数据源Oracle Spatial
     */
    ORACLESPATIAL,

    /**
     * 外部数据源MySQL
     */
    MYSQL,

    /**
     * 外部数据源MongoDB
     */
    MONGODB,

    /**
     * 外部数据源SHAPEFILE
     */
    SHAPEFILE,

    /**
     * 连接在本机的GeoTrellis文件影像数据源
     */
    GEOTRELLISFILE,

    /**
     * 连接在HDFS上的GeoTrellis数据源
     */
    GEOTRELLISHDFS,

    /**
     * DSF数据源
     */
    DSF,

    /**
     * 区块链数据源
     */
    BLOCKCHAIN,
    /**
     * DM数据库
     */
    DM,

    /**
     * highgodb数据源
     */
    HIGHGODB,
    /**
     * VectorFile数据源
     */
    VECTORFILE,
    /**
     * yukon数据源
     */
    YUKON,
    /**
     * VASTBASE数据库
     */
    VASTBASE;
}
