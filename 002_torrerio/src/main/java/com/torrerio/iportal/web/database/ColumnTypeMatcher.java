/*
 * Maps each abstract column type to the column-type text for the database dialect chosen at
 * construction. The constructor fills the lookup table once, and getDBColumnTypeStr only reads it.
 * Types are mapped per dialect, so one abstract type can give different text, e.g. BOOLEAN becomes
 * TEXT for SQLITE but NUMBER(1) for ORACLE.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段类型匹配器，用于匹配不同类型数据库的字段类型
 */
public class ColumnTypeMatcher {
    /**
     * Dialect fixed at construction; the table is never rebuilt, so a matcher serves exactly one
     * database type.
     */
    private DataSourceConnectionPoolInfo.DataBaseType dataBaseType;
    /**
     * Filled once by initTypeNames and only read afterwards.
     */
    private Map<DBColumnInfo.ColumnType, String> typeNames;

    /**
     * Switching on a null database type throws NullPointerException inside initTypeNames, so a
     * non-null type is required.
     */
    public ColumnTypeMatcher(DataSourceConnectionPoolInfo.DataBaseType databaseType) {
        dataBaseType = databaseType;
        initTypeNames();
    }

    private void initTypeNames() {
        typeNames = new HashMap<>();
        // Each case puts one entry for each of the eight column types, so every enum value handled
        // here has a complete table.
        switch (dataBaseType) {
            case SQLITE:
                typeNames.put(DBColumnInfo.ColumnType.INT, "INTEGER");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "INTEGER");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "REAL");
                // SQLITE has no boolean storage class here, so BOOLEAN is written as TEXT; LONG
                // and INT both map to INTEGER.
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.BLOB, "BLOB");
                break;
            case MYSQL:
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "tinyint");
                typeNames.put(DBColumnInfo.ColumnType.INT, "int");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "longtext");
                typeNames.put(DBColumnInfo.ColumnType.BLOB, "longblob");
                break;
            // POSTGRESQL falls through to the GaussDB case, so both dialects share one identical
            // table.
            case POSTGRESQL:
            case GaussDB:
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "boolean");
                typeNames.put(DBColumnInfo.ColumnType.INT, "integer");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double precision");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "text");
                typeNames.put(DBColumnInfo.ColumnType.BLOB, "bytea");
                break;
            case ORACLE:
                // ORACLE stores BOOLEAN as a one-digit NUMBER, and TEXT and LONGTEXT both become
                // CLOB.
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "NUMBER(1)");
                typeNames.put(DBColumnInfo.ColumnType.INT, "NUMBER(10)");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "NUMBER(20)");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "BINARY_DOUBLE");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "VARCHAR2(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "CLOB");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "CLOB");
                typeNames.put(DBColumnInfo.ColumnType.BLOB, "BLOB");
                break;
            case DM:
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "BIT");
                typeNames.put(DBColumnInfo.ColumnType.INT, "INT");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "BIGINT");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "DOUBLE");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "VARCHAR(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.BLOB, "BLOB");
                break;
            // Any other dialect leaves the table empty, so every lookup for it returns null.
            default:
                break;
        }
    }

    /**
     * Returns null when the type has no entry for this dialect or when columnType is null, so
     * callers must handle a missing type name.
     */
    public String getDBColumnTypeStr(DBColumnInfo.ColumnType columnType) {
        return typeNames.get(columnType);
    }
}
