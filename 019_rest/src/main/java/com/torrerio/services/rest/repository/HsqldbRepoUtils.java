/*
 * Holds SQL text templates and connection helpers for an HSQLDB table that stores keyed values
 * with a type name and an expiry number. The templates contain a literal {tableName} placeholder
 * that this class never replaces. A static initializer loads the JDBC driver class once and
 * records any failure. Each later connection attempt then throws IllegalStateException carrying
 * that recorded cause. getConnection always targets localhost and yields null instead of throwing
 * when the server refuses the connection.
 */
package com.torrerio.services.rest.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class HsqldbRepoUtils {

    protected static final String DB_NAME = "smcaches";
    protected static final String DB_PREVIOUS_NAME = "smcaches_previous";
    /**
     * The id column is the primary key, so inserting an existing id fails; value holds long text,
     * and type and exprietime sit beside it.
     */
    protected static final String SQL_CREATE_TABLE = "create cached table if not exists  {tableName}" +
            "(id varchar(800) primary key ,value longvarchar, type varchar(200),exprietime bigint )";
    protected static final String SQL_INSERT = "insert into {tableName}(id,value,type,exprietime) values(?,?,?,?);";
    protected static final String SQL_UPDATE = "update {tableName} set value = ?, type = ? where id = ?;";
    protected static final String SQL_REMOVE = "delete from {tableName} where id = ?;";
    protected static final String SQL_SELECT_VALUE = "select value ,type from {tableName} where id = ?;";
    protected static final String SQL_SELECT_ID = "select id from {tableName};";
    protected static final String SQL_SELECT_ID_AND_VALUE = "select id ,value ,type from {tableName};";
    /**
     * Selects ids whose exprietime is strictly greater than the bound parameter.
     */
    protected static final String SQL_SELECT_ID_BY_EXPIRETIME = "select id from {tableName} where exprietime > ?;";
    protected static final String SQL_SELECT_TABLENAMES
            = "select * from information_schema.tables where table_schema = 'PUBLIC'";
    protected static final String DRIVER_CLASSNAME = "org.hsqldb.jdbcDriver";
    protected static final String CONN_URL_PREFIX = "jdbc:hsqldb:hsql://";
    /**
     * Starts true and is only cleared by the static block, so it reflects that single load
     * attempt.
     */
    private static boolean driverLoaded = true;
    private static Exception driverLoadError;

    static {
        try {
            Class.forName(DRIVER_CLASSNAME);
        } catch (ClassNotFoundException e) {
            driverLoadError = e;
            driverLoaded = false;
        }
    }

    private HsqldbRepoUtils() {
    }

    private static Connection openConnection(String host, int port, String dbName) {
        if (!driverLoaded) {
            throw new IllegalStateException("hsqldb driver class not found", driverLoadError);
        }
        String url = CONN_URL_PREFIX + host + ":" + port + "/" + dbName;

        Connection conn = null;

        try {
            conn = DriverManager.getConnection(url);
        } catch (SQLException e) {
            // a failed connection is reported as null
        }
        return conn;
    }

    public static Connection getConnection(int port, String dbName) {
        return openConnection("localhost", port, dbName);
    }

    /**
     * Builds the same URL as openConnection but does not check whether the driver loaded.
     */
    protected static String getURL(String host, int port, String dbName) {
        return CONN_URL_PREFIX + host + ":" + port + "/" + dbName;
    }
}
