package com.torrerio.iportal.web.commontypes;

public enum FieldType {
    STRING, // 字符型
    INT, // int
    LONG, // 整型，8字节
    DOUBLE, // 浮点型，8字节
    BOOLEAN, // 布尔型
    TEXT, // 长文本格式
    LONGTEXT, // 特长文本格式

    POINT, // 点
    LINESTRING, // 弧段
    POLYGON, // 简单面

    /**
     * Deprecated constants remain in the enum and still resolve by name.
     */
    @Deprecated
    MULTIPOINT, // 多点
    @Deprecated
    MULTILINESTRING, // 复杂线
    @Deprecated
    MULTIPOLYGON, /* 复杂面 */
}
