package com.torrerio.iportal.gpa.commontypes;

/**
 * 描述 iportal 中数据统计信息
 */
public class IportalData {
    /**
     * 数据id，门户数据的ID
     */
    public Integer dataId;

    /**
     * 数据的唯一标示符
     */
    public String refId;

    /**
     * 是否使用副本
     */
    @Deprecated
    public Boolean useReplica = false;
    /**
     * 是否保存副本
     */
    @Deprecated
    public Boolean saveReplica = false;

    /**
     * providerType, dbType and metaInfo have no default and stay null until set.
     */
    public ProviderType providerType;

    /**
     * In this enum and DBType, inserting a constant mid-list shifts the ordinal() of every later
     * constant.
     */
    public enum ProviderType {
        /**
         * CSV 表格文件
         */
        CSV,
        /**
         * ES 类型表格文件
         */
        ELASTICSEARCH,
        GDB,
        /**
         * HBASE 类型表格文件
         */
        HBASE,
        SDX,
        JDBC,
        /**
         * SHAPE 文件
         */
        SHAPE,
        /**
         * SIMPLEJSON 类型文件
         */
        SIMPLEJSON,
        /**
         * DSF 文件
         */
        DSF,
        /**
         * DSF 栅格文件
         */
        DSF_RASTER,
        /**
         * tiff 文件
         */
        TIFF
    }

    public DBType dbType;

    public enum DBType {
        /**
         * UDB 文件
         */
        UDB,
        /**
         * 达梦+ 文件
         */
        DMPLUS,
        HIGHGODB,
        HWPOSTGRESQL,
        GANOS,
        /**
         * 人大金仓文件
         */
        KINGBASE,
        /**
         * 神州通用文件
         */
        SHENTONG,
        YUKON,
        IMAGEPLUGINS,
        /**
         * ES 表格文件
         */
        ES,
        MONGODB,
        /**
         * mysql 文件
         */
        MYSQL,
        /**
         * oracle+ 文件
         */
        ORACLEPLUS,
        ORACLESPATIAL,
        /**
         * pg.gis 文件
         */
        PGGIS,
        /**
         * postgresql 文件
         */
        POSTGRESQL,
        /**
         * sqlplus 文件
         */
        SQLPLUS,
        SQLSPATIAL,
        /**
         * oracle 文件
         */
        ORACLE,
        /**
         * postgis 文件
         */
        POSTGIS
    }

    /**
     * 元数据信息
     */
    public GPADataMetaInfo metaInfo;
}
