/*
 * Shared string keys for the SQL-backed service configuration store: column and property names,
 * table and schema keys, a default version and two date patterns.
 */
package com.torrerio.server.commontypes;

public final class SQLConfigConstants {

    /**
     * Precise to the second; MILISECOND_DATE_FORMAT below adds milliseconds.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String TYPE = "type";

    public static final String NAME = "name";
    public static final String ENABLED = "enabled";
    public static final String SETTING = "setting";
    public static final String TIMESTAMP = "timestamp";
    public static final String EXTEND = "extend";
    public static final String SERVICE_SPACEVERSION = "spaceversion";
    public static final String DEFAULT_VERSION = "1.0";

    public static final String META_INFO_KEY = "metakey";
    public static final String META_INFO_VALUE = "metavalue";

    public static final String TABLE_NAME = "tableName";
    public static final String META_TABLE_NAME = "metaTableName";
    public static final String SERVICE_TABEL_NAME_KEY = "services.table.name";
    public static final String SCHEMA_NAME = "schemaName";

    public static final String EVENT_TYPE_NAME = "event_type";
    /**
     * Same value as TABLE_NAME, so both constants address one key.
     */
    public static final String EVENTLOG_TABLE_NAME = "tableName";
    public static final String MILISECOND_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    // iserver事件时区分时哪个iserver的事件用
    public static final String ISERVERID = "iserverid";

    //声明源服务名称
    public static final String ORIGINNAME = "originName";

}
