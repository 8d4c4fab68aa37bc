/*
 * Stores objects per group, one table per group, in an HSQLDB database reached through a URL built
 * from the setting's host and port, and can optionally start that server inside this process. Each
 * operation opens its own connection, makes sure the group's table exists through table, runs one
 * prepared statement built from an HsqldbRepoUtils template with the table name put in, and then
 * closes everything. Objects are written as text plus their class name and rebuilt from both when
 * read. SQL errors are logged and turned into false, null or an empty result.
 */
package com.torrerio.services.rest.repository;

import com.google.common.primitives.Primitives;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.hsqldb.server.Server;
import org.slf4j.cal10n.LocLogger;

/**
 * 保存在 HSQLDB 数据库服务中的临时对象仓库：每个分组一张表，对象以 JSON 和类名保存。
 * 设置要求时，由本进程以内存库的形式启动数据库服务。
 */
public class HsqldbRepoProvider implements RepositoryProvider {
    private static LocLogger logger = LogUtil.getLocLogger(HsqldbRepoProvider.class);

    /**
     * Set by init; every later call reads the host and port from it, so init must run first.
     */
    private HsqldbRepoSetting setting;
    private Server server;
    /**
     * Holds the groups whose table this instance has created; all threads share it, and access is
     * guarded by locking on the set itself.
     */
    private final Set<String> createdTables = new HashSet<String>();

    @Override
    public boolean init(RepositorySetting repositorySetting) {
        if (!(repositorySetting instanceof HsqldbRepoSetting)) {
            return false;
        }
        this.setting = (HsqldbRepoSetting) repositorySetting;
        // The server is started before the connection test, so the test can reach it.
        if (setting.startServer && !startServer()) {
            return false;
        }
        // Opening and then closing one connection checks that the database is reachable; the
        // connection is not kept.
        try (Connection conn = openConnection()) {
            return conn != null;
        } catch (SQLException e) {
            logger.warn(e.getMessage());
            return false;
        }
    }

    private boolean startServer() {
        try {
            Server hsqlServer = new Server();
            hsqlServer.setDatabaseName(0, HsqldbRepoUtils.DB_NAME);
            // Database 0 uses a mem: path, so its data lives only in memory while the server runs.
            hsqlServer.setDatabasePath(0, "mem:" + HsqldbRepoUtils.DB_NAME);
            hsqlServer.setPort(setting.port);
            hsqlServer.setSilent(true);
            hsqlServer.start();
            this.server = hsqlServer;
            return true;
        } catch (RuntimeException e) {
            logger.warn("hsqldb server cannot be started: " + e);
            return false;
        }
    }

    private Connection openConnection() throws SQLException {
        return DriverManager.getConnection(HsqldbRepoUtils.getURL(setting.host, setting.port, HsqldbRepoUtils.DB_NAME), "SA", "");
    }

    private String table(Connection conn, String group) throws SQLException {
        // The group is spliced into the SQL text as a table name, so only word characters are
        // allowed. Anything else throws IllegalArgumentException, which the callers' SQLException
        // handlers do not catch.
        if (group == null || Tool.containsSqlInjection(group) || !group.matches("\\w+")) {
            throw new IllegalArgumentException("invalid group name: " + group);
        }
        synchronized (createdTables) {
            // The create statement runs once per group in each instance. If it throws, the group
            // is not recorded, so the next call tries again.
            if (!createdTables.contains(group)) {
                try (Statement statement = conn.createStatement()) {
                    statement.execute(sql(HsqldbRepoUtils.SQL_CREATE_TABLE, group));
                }
                createdTables.add(group);
            }
        }
        return group;
    }

    private static String sql(String template, String table) {
        // Only the {tableName} placeholder is replaced; the ? parameters are left for each caller
        // to bind.
        return template.replace("{tableName}", table);
    }

    @Override
    public boolean save(String group, String id, Object obj, int holdTime) {
        // A null object is refused, because its class name is stored with it.
        if (obj == null) {
            return false;
        }
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_INSERT, table))) {
                ps.setString(1, id);
                ps.setString(2, toContent(obj));
                ps.setString(3, obj.getClass().getName());
                // holdTime is in seconds: 60 at time 1000 gives 61000, while 0 or less stores
                // Long.MAX_VALUE.
                ps.setLong(4, holdTime > 0 ? System.currentTimeMillis() + holdTime * 1000L : Long.MAX_VALUE);
                // The result is true only when exactly one row was inserted.
                return ps.executeUpdate() == 1;
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
            return false;
        }
    }

    @Override
    public Object get(String group, String id) {
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_SELECT_VALUE, table))) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    // The second column is passed as the type name and the first as the content;
                    // when no row matches, the result is null.
                    return rs.next() ? fromContent(rs.getString(2), rs.getString(1)) : null;
                }
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean update(String group, String id, Object toUpdate) {
        if (toUpdate == null) {
            return false;
        }
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_UPDATE, table))) {
                ps.setString(1, toContent(toUpdate));
                ps.setString(2, toUpdate.getClass().getName());
                ps.setString(3, id);
                // The result is false when no row has this id.
                return ps.executeUpdate() == 1;
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean remove(String group, String id) {
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_REMOVE, table))) {
                ps.setString(1, id);
                return ps.executeUpdate() == 1;
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean contain(String group, String id) {
        // This is true only when get finds a row it can rebuild, so a row whose class cannot be
        // loaded counts as absent.
        return get(group, id) != null;
    }

    @Override
    public List<String> getAllStatusKeys(String group) {
        List<String> keys = new ArrayList<String>();
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_SELECT_ID_BY_EXPIRETIME, table))) {
                ps.setLong(1, System.currentTimeMillis());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        keys.add(rs.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
        }
        return keys;
    }

    @Override
    public Map<String, Object> getAllStatusObject(String group) {
        // A LinkedHashMap keeps the rows in the order the query returns them.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        try (Connection conn = openConnection()) {
            String table = table(conn, group);
            try (PreparedStatement ps = conn.prepareStatement(sql(HsqldbRepoUtils.SQL_SELECT_ID_AND_VALUE, table));
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Column 1 is the key, column 3 is passed as the type name and column 2 as the
                    // content.
                    result.put(rs.getString(1), fromContent(rs.getString(3), rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            logger.warn(e.getMessage());
        }
        return result;
    }

    @Override
    public void destroy() {
        // The server is stopped only if this instance started it; createdTables is left as it is.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static String toContent(Object obj) {
        Class<?> clz = obj.getClass();
        // Strings and wrapper values are stored as their text, so Integer 42 becomes "42";
        // anything else is written as JSON.
        return obj instanceof String || Primitives.isWrapperType(clz) ? obj.toString() : FastJSONUtils.toFastJson(obj);
    }

    private static Object fromContent(String typeName, String content) {
        if (typeName == null || content == null) {
            return null;
        }
        try {
            // Class.forName resolves the name with this class's loader; an unknown class name
            // makes the stored object read back as null.
            Class<?> clz = Class.forName(typeName);
            if (clz == String.class || Primitives.isWrapperType(clz)) {
                // Plain values come back through ConvertUtils, so "42" with type java.lang.Integer
                // becomes Integer 42.
                return ConvertUtils.convert(content, clz);
            }
            return FastJSONUtils.parse(content, clz);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
