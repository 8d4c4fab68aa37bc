/*
 * Enum valueOf is case-sensitive, so stored names must match exactly, such as GaussDB.
 */
package com.torrerio.server.config;

/**
 * 用户信息存储方式
 */
public enum SecurityInfoStorageType {
    SQLITE,

    MYSQL,

    /**
     * 自定义
     */
    CUSTOM,

    ORACLE,

    POSTGRESQL,
    GaussDB,
    Kingbase,
    Vastbase,
    GBASE8C
}
