/*
 * Mutable description of one table column, with all fields public. The constructor sets name,
 * size, kind and nullability. The key, auto-increment, uniqueness and foreign-key fields keep Java
 * defaults (false or null) until they are assigned directly.
 */
package com.torrerio.services.security.storages;

/**
 * 数据库列信息
 */
public class DBColumnInfo {
    public enum ColumnType {
        STRING, INT, LONG, DOUBLE, BOOLEAN, TEXT, LONGTEXT
    }

    public String columnName;
    public int columnSize;
    public ColumnType columnType;
    public boolean isNullable;
    public boolean isAutoIncrement;
    public boolean isPrimaryKey;
    public boolean isForeignKey;
    public String fkRefTableName;
    public String fkRefColumnName;
    public boolean isUnique;


    public DBColumnInfo(String columnName, int columnSize, ColumnType columnType, boolean isNullable) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.columnType = columnType;
        this.isNullable = isNullable;
    }

}
