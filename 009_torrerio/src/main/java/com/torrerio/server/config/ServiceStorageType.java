package com.torrerio.server.config;

/**
 * 服务存储类型
 */
public enum ServiceStorageType {

    /**
     * xml存储库，默认方式。
     */
    XML,

    /**
     * oracle数据库存储库
     */
    ORACLE,

    /**
     * postgresql数据库存储库
     */
    POSTGRESQL,

    /**
     * 人大金仓
     */
    Kingbase,

    /**
     * 华为数据库
     */
    GaussDB,

    /**
     * 海量数据库
     */
    Vastbase,

    /**
     * 南大通用
     */
    GBASE8C,

    /**
     * 瀚高数据库
     */
    HIGHGO_DB
}
