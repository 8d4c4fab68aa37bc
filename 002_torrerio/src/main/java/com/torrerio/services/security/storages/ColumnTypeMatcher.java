/*
 * Translates the storage layer's abstract column kinds into the SQL type text used in DDL for one
 * database dialect. The constructor fills a lookup map once for the given dialect, and
 * getDBColumnTypeStr only reads that map afterwards, so a matcher stays tied to one dialect for
 * its lifetime.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.HashMap;
import java.util.Map;

public class ColumnTypeMatcher {
    private DataSourceConnectionPoolInfo.DataBaseType databaseType;
    /**
     * Filled only in initTypeNames, and left empty for any dialect the switch does not list.
     */
    private Map<DBColumnInfo.ColumnType, String> typeNames;

    public ColumnTypeMatcher(DataSourceConnectionPoolInfo.DataBaseType databaseType) {
        this.databaseType = databaseType;
        initTypeNames();
    }

    /**
     * Requires a non-null databaseType, because a Java switch on a null enum value throws
     * NullPointerException.
     */
    private void initTypeNames() {
        typeNames = new HashMap<DBColumnInfo.ColumnType, String>();
        switch (databaseType) {
            case POSTGRESQL:

                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "boolean");
                typeNames.put(DBColumnInfo.ColumnType.INT, "integer");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double precision");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                // TEXT and LONGTEXT share "text" on PostgreSQL, whereas the MySQL case below keeps
                // them apart as "text" and "longtext".
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "text");

                break;

            case MYSQL:

                // On MySQL, BOOLEAN columns are stored as tinyint.
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "tinyint");
                typeNames.put(DBColumnInfo.ColumnType.INT, "int");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "bigint");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "double");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "varchar(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "text");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "longtext");
                break;

            case ORACLE:
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "NUMBER(1)");
                typeNames.put(DBColumnInfo.ColumnType.INT, "NUMBER(10)");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "NUMBER(20)");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "BINARY_DOUBLE");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "VARCHAR2(255)");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "CLOB");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "CLOB");
                break;

            case SQLITE:
                typeNames.put(DBColumnInfo.ColumnType.INT, "INTEGER");
                typeNames.put(DBColumnInfo.ColumnType.STRING, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.LONG, "INTEGER");
                typeNames.put(DBColumnInfo.ColumnType.DOUBLE, "REAL");
                // SQLite stores BOOLEAN as TEXT, and INT and LONG share INTEGER.
                typeNames.put(DBColumnInfo.ColumnType.BOOLEAN, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.TEXT, "TEXT");
                typeNames.put(DBColumnInfo.ColumnType.LONGTEXT, "TEXT");
                break;
            // Any other dialect leaves the map empty, so every later lookup returns null instead
            // of failing here.
            default:
                break;
        }
    }

    /**
     * Returns null for a kind with no entry, for example any kind under a dialect outside the four
     * cases. With ORACLE, LONG gives "NUMBER(20)".
     */
    public String getDBColumnTypeStr(DBColumnInfo.ColumnType columnType) {
        return typeNames.get(columnType);
    }
}
