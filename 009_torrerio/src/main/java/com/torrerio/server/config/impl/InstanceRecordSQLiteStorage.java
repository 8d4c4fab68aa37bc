/*
 * Stores instance records in a local SQLite file through one shared connection, keyed by instance
 * name, component name and a component-set flag, with create time, modify time and labels kept as
 * text. Every public operation takes the same lock, opens the connection on first use through
 * ensureInitialized, and commits explicitly because auto-commit is off. update and updateLabel try
 * an UPDATE first and insert a new row when none matched. Reads return four strings per row:
 * create time, modify time, labels and the flag.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InstanceRecordStorage;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public class InstanceRecordSQLiteStorage implements InstanceRecordStorage, Disposable {
    private final static String tableName = "instanceRecord";
    /**
     * Column names are written in single quotes, which SQLite accepts as identifiers here; the
     * three key columns are not null.
     */
    private final static String createTableSql = String.format("create table %s(" +
            " 'instanceName'  text not null," +
            " 'componentName'  text not null," +
            " 'isComponentSet'  boolean not null," +
            " 'createTime'  text null," +
            "'modifyTime'  text null," +
            "'labels'  text null" +
            "); ", tableName);
    private final static String insertSql = "INSERT INTO instanceRecord (instanceName, componentName, isComponentSet, createTime, modifyTime, labels) VALUES (?,?,?,?,?,?);";
    private final static String updateModifyTimeSql = "UPDATE instanceRecord SET modifyTime = ? WHERE instanceName = ? AND componentName = ? AND isComponentSet = ?";
    private final static String updateLabelsSql = "UPDATE instanceRecord SET labels = ? WHERE instanceName = ? AND componentName = ? AND isComponentSet = ?";
    private final static String deleteSql = "DELETE FROM instanceRecord WHERE componentName = ? AND isComponentSet = ?";
    private final static String selectByInstanceSql = "SELECT * FROM instanceRecord WHERE instanceName = ? ";
    private final static String selectAllSql = "SELECT * FROM instanceRecord";

    private final static String jdbcUrl = "jdbc:sqlite:./WEB-INF/iserver-instanceRecord.db";

    /**
     * Guards the single shared connection; every public method except dispose holds it for its
     * whole body.
     */
    private ReentrantLock lock = new ReentrantLock();
    private SQLiteDataSource dataSource = new SQLiteDataSource();
    /**
     * Null until init runs and again after a successful dispose, so the next operation reopens it
     * through ensureInitialized.
     */
    private Connection connection = null;

    @Override
    public void init() throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(false);
        dataSource.setConfig(config);
        dataSource.setUrl(SQLiteUtil.convertRelativePath(jdbcUrl));
        connection = dataSource.getConnection();
        // With auto-commit off, nothing is persisted until commit, which is why each write below
        // ends with connection.commit().
        connection.setAutoCommit(false);
        if (!SQLiteUtil.isTableExisted(connection, tableName)) {
            Statement statement = null;
            try {
                statement = connection.createStatement();
                statement.executeUpdate(createTableSql);
            } finally {
                SQLiteUtil.closeQuietly(statement);
                // Runs in finally, so the commit is attempted even when executeUpdate throws,
                // before that exception propagates.
                connection.commit();
            }
        }
    }

    /**
     * Lazy open: a caller that never ran init, or ran dispose, gets a connection on its next call;
     * callers hold the lock, so two threads cannot open it twice.
     */
    private void ensureInitialized() throws SQLException {
        if (this.connection == null) {
            this.init();
        }
    }

    /**
     * Inserts without checking for an existing row, so calling add twice with the same keys yields
     * duplicate rows.
     */
    @Override
    public void add(String instanceName, String componentName,
                    Boolean isComponentSet, String createTime,
                    String modifyTime, String labels) throws SQLException {
        lock.lock();
        PreparedStatement statement = null;
        try {
            ensureInitialized();
            statement = connection.prepareStatement(insertSql);
            statement.setString(1, instanceName);
            statement.setString(2, componentName);
            statement.setBoolean(3, isComponentSet);
            statement.setString(4, createTime);
            statement.setString(5, modifyTime);
            statement.setString(6, labels);
            statement.executeUpdate();
            connection.commit();
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
    }

    @Override
    public void updateLabel(String labels, String instanceName, String componentName, Boolean isComponentSet) throws SQLException {
        lock.lock();
        PreparedStatement statement = null;
        try {
            ensureInitialized();
            // 如果数据库中没有记录，则新增
            statement = connection.prepareStatement(updateLabelsSql);
            statement.setString(1, labels);
            statement.setString(2, instanceName);
            statement.setString(3, componentName);
            statement.setBoolean(4, isComponentSet);
            // Zero matched rows means no record exists; add then inserts with null times and
            // reacquires the lock, which a ReentrantLock allows for the same thread, and commits
            // on its own.
            if (statement.executeUpdate() == 0) {
                add(instanceName, componentName, isComponentSet, null, null, labels);
            } else {
                connection.commit();
            }
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
    }

    @Override
    public void update(String instanceName, String componentName, Boolean isComponentSet) throws SQLException {
        lock.lock();
        PreparedStatement statement = null;
        try {
            ensureInitialized();
            statement = connection.prepareStatement(updateModifyTimeSql);
            // Formatted as yyyy-MM-dd HH:mm:ss in the server's local time zone.
            statement.setString(1, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            statement.setString(2, instanceName);
            statement.setString(3, componentName);
            statement.setBoolean(4, isComponentSet);
            if (statement.executeUpdate() == 0) {
                // A missing row is inserted with a null create time and the current time as modify
                // time; now() is called again here, so it can differ slightly from the value bound
                // above.
                add(instanceName, componentName, isComponentSet, null, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), null);
            } else {
                connection.commit();
            }
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
    }

    @Override
    public void remove(String componentName, Boolean isComponentSet) throws SQLException {
        lock.lock();
        PreparedStatement statement = null;
        try {
            ensureInitialized();
            statement = connection.prepareStatement(deleteSql);
            statement.setString(1, componentName);
            statement.setBoolean(2, isComponentSet);
            statement.executeUpdate();
            connection.commit();
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
    }

    @Override
    public String[] select(String instanceName) throws SQLException {
        lock.lock();
        // Stays all null when no row matches, so a missing record looks the same as one whose
        // columns are all null.
        String[] arrs = new String[]{null, null, null, null};
        PreparedStatement statement = null;
        try {
            ensureInitialized();
            statement = connection.prepareStatement(selectByInstanceSql);
            statement.setString(1, instanceName);
            try (ResultSet rs = statement.executeQuery()) {
                // Only the first matching row is read, though one instance name can have several
                // rows with different component names.
                if (rs.next()) {
                    arrs[0] = rs.getString("createTime");
                    arrs[1] = rs.getString("modifyTime");
                    arrs[2] = rs.getString("labels");
                    // The flag is read as text, so it comes back in the form the driver stored it
                    // rather than as a Boolean.
                    arrs[3] = rs.getString("isComponentSet");
                }
            }
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
        return arrs;
    }

    @Override
    public void dispose() {
        if (this.connection != null) {
            try {
                this.connection.close();
                // Reset only when close succeeds; a close failure is swallowed and leaves the old
                // connection in place.
                this.connection = null;
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public ConcurrentHashMap<String, String[]> selectAll() throws SQLException {
        lock.lock();
        PreparedStatement statement = null;
        ConcurrentHashMap<String, String[]> instanceMap = new ConcurrentHashMap<>();
        try {
            ensureInitialized();
            statement = connection.prepareStatement(selectAllSql);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    String[] arrs = new String[]{null, null, null, null};
                    arrs[0] = rs.getString("createTime");
                    arrs[1] = rs.getString("modifyTime");
                    arrs[2] = rs.getString("labels");
                    arrs[3] = rs.getString("isComponentSet");
                    // Keyed by instance name alone, so when one instance has several rows the last
                    // row returned overwrites the earlier ones.
                    instanceMap.put(rs.getString("instanceName"), arrs);
                }
            }
        } finally {
            SQLiteUtil.closeQuietly(statement);
            lock.unlock();
        }
        return instanceMap;
    }

}
