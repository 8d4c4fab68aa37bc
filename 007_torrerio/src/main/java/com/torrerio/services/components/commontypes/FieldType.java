package com.torrerio.services.components.commontypes;

/**
 * 要素数据字段值类型的枚举表
 *
 */
public enum FieldType {

    /**
     * 字段值的类型为布尔类型
     */
    BOOLEAN,

    /**
     * 字段值的类型为字节型
     */
    BYTE,

    /**
     * 字段值的类型为16位整型
     */
    INT16,

    /**
     * 字段值的类型为32位整型
     */
    INT32,

    /**
     * 字段值的类型为单精度浮点型
     */
    SINGLE,

    /**
     * 字段值的类型为双精度浮点型
     */
    DOUBLE,

    /**
     * 字段值的类型为日期时间类型
     */
    DATETIME,

    /**
     * 字段值的类型为长二进制数据类型
     */
    LONGBINARY,

    /**
     * 字段值的类型为文本类型
     */
    TEXT,

    /**
     * 字段值的类型为64位整型
     */
    INT64,

    /**
     * 字段值的类型为宽文本型
     */
    WTEXT,

    /**
     * 字段值的类型为定长字符串类型
     */
    CHAR,

    /**
     * 字段值的类型为 JSON 二进制类型
     */
    JSONB;

}
