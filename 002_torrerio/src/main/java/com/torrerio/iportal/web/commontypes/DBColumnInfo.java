/*
 * Describes one database column: name, size, type, nullability, key and uniqueness flags,
 * foreign-key target and default value.
 */
package com.torrerio.iportal.web.commontypes;

public class DBColumnInfo {
    public String     columnName;
    public int        columnSize;
    public ColumnType columnType;
    public boolean    isNullable;
    public boolean    isAutoIncrement;
    public boolean    isPrimaryKey;
    public boolean    isForeignKey;
    public String     fkRefTableName;
    public String     fkRefColumnName;
    public boolean    isUnique;
    public Object     defaultValue;

    /**
     * Sets only the four basic properties; every key, unique and auto-increment flag stays false,
     * and the foreign-key names and default value stay null.
     */
    public DBColumnInfo(String columnName, int columnSize, ColumnType columnType,
            boolean isNullable) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.columnType = columnType;
        this.isNullable = isNullable;
    }

    /**
     * Same as the four-argument form but also records a default value, which may be any object.
     */
    public DBColumnInfo(String columnName, int columnSize, ColumnType columnType, boolean isNullable, Object defaultValue) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.columnType = columnType;
        this.isNullable = isNullable;
        this.defaultValue = defaultValue;
    }

    public enum ColumnType {
        STRING,
        INT,
        LONG,
        DOUBLE,
        BOOLEAN,
        TEXT,
        LONGTEXT,
        BLOB
    }
}
