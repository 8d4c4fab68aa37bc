/*
 * Forwards each JDBC Connection call unchanged to one wrapped connection, so a subclass can alter
 * a few calls, such as close, while the rest keep the wrapped connection's behaviour. The wrapped
 * connection is the only state. Results such as statements, metadata and savepoints come straight
 * from it.
 */
package com.torrerio.services.util;

import java.sql.Connection;

/**
 * 把所有调用转给被包装的数据库连接；子类可改写其中的方法（如 close）。
 */
public class ConnectionWrapper implements Connection {

    /**
     * Set once in the constructor; subclasses reach the real connection through it.
     */
    protected final Connection connection;

    public ConnectionWrapper(Connection connection) {
        // The argument is stored without a check, so with null every forwarded call throws
        // NullPointerException.
        this.connection = connection;
    }

    @Override
    public void abort(java.util.concurrent.Executor arg0) throws java.sql.SQLException {
        // abort is forwarded, so it ends the wrapped connection itself.
        connection.abort(arg0);
    }

    @Override
    public void beginRequest() throws java.sql.SQLException {
        // Request boundary calls reach the wrapped connection directly, as do their counterparts
        // in endRequest.
        connection.beginRequest();
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        // Warnings belong to the wrapped connection, so clearing them here clears them there too.
        connection.clearWarnings();
    }

    @Override
    public void close() throws java.sql.SQLException {
        // Closing the wrapper closes the wrapped connection; a subclass overrides this method to
        // make closing do something else.
        connection.close();
    }

    @Override
    public void commit() throws java.sql.SQLException {
        // The transaction is the wrapped connection's, so commit covers work done through any
        // statement it created, with or without this wrapper.
        connection.commit();
    }

    @Override
    public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws java.sql.SQLException {
        // Array, LOB, XML and struct objects are created by the wrapped connection and returned as
        // is.
        return connection.createArrayOf(arg0, arg1);
    }

    @Override
    public java.sql.Blob createBlob() throws java.sql.SQLException {
        return connection.createBlob();
    }

    @Override
    public java.sql.Clob createClob() throws java.sql.SQLException {
        return connection.createClob();
    }

    @Override
    public java.sql.NClob createNClob() throws java.sql.SQLException {
        return connection.createNClob();
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        return connection.createSQLXML();
    }

    @Override
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        // Statements are created by the wrapped connection, so calls made on them do not pass
        // through this wrapper.
        return connection.createStatement();
    }

    @Override
    public java.sql.Statement createStatement(int arg0, int arg1, int arg2) throws java.sql.SQLException {
        return connection.createStatement(arg0, arg1, arg2);
    }

    @Override
    public java.sql.Statement createStatement(int arg0, int arg1) throws java.sql.SQLException {
        return connection.createStatement(arg0, arg1);
    }

    @Override
    public java.sql.Struct createStruct(String arg0, Object[] arg1) throws java.sql.SQLException {
        return connection.createStruct(arg0, arg1);
    }

    @Override
    public void endRequest() throws java.sql.SQLException {
        connection.endRequest();
    }

    @Override
    public boolean getAutoCommit() throws java.sql.SQLException {
        // Auto-commit state lives only in the wrapped connection, so this reflects the latest
        // change made through either object.
        return connection.getAutoCommit();
    }

    @Override
    public String getCatalog() throws java.sql.SQLException {
        return connection.getCatalog();
    }

    @Override
    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        // Client info is read from the wrapped connection, and the setters below write to it as
        // well.
        return connection.getClientInfo();
    }

    @Override
    public String getClientInfo(String arg0) throws java.sql.SQLException {
        return connection.getClientInfo(arg0);
    }

    @Override
    public int getHoldability() throws java.sql.SQLException {
        return connection.getHoldability();
    }

    @Override
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        // Metadata is obtained from the wrapped connection and returned as is.
        return connection.getMetaData();
    }

    @Override
    public int getNetworkTimeout() throws java.sql.SQLException {
        return connection.getNetworkTimeout();
    }

    @Override
    public String getSchema() throws java.sql.SQLException {
        return connection.getSchema();
    }

    @Override
    public int getTransactionIsolation() throws java.sql.SQLException {
        return connection.getTransactionIsolation();
    }

    @Override
    public java.util.Map<String, Class<?>> getTypeMap() throws java.sql.SQLException {
        // The type map is read from, and set on, the wrapped connection; none is kept here.
        return connection.getTypeMap();
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return connection.getWarnings();
    }

    @Override
    public boolean isClosed() throws java.sql.SQLException {
        // Reports the wrapped connection's state, so it becomes true after that connection is
        // closed, whether or not through this wrapper.
        return connection.isClosed();
    }

    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return connection.isReadOnly();
    }

    @Override
    public boolean isValid(int arg0) throws java.sql.SQLException {
        // The timeout in seconds is passed through unchanged; JDBC rejects a negative value with
        // SQLException.
        return connection.isValid(arg0);
    }

    @Override
    public boolean isWrapperFor(Class<?> arg0) throws java.sql.SQLException {
        // Wrapper questions are answered by the wrapped connection, so this class's own type is
        // not considered here.
        return connection.isWrapperFor(arg0);
    }

    @Override
    public String nativeSQL(String arg0) throws java.sql.SQLException {
        return connection.nativeSQL(arg0);
    }

    @Override
    public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws java.sql.SQLException {
        return connection.prepareCall(arg0, arg1, arg2, arg3);
    }

    @Override
    public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2) throws java.sql.SQLException {
        return connection.prepareCall(arg0, arg1, arg2);
    }

    @Override
    public java.sql.CallableStatement prepareCall(String arg0) throws java.sql.SQLException {
        // Callable statements come from the wrapped connection, like every other statement.
        return connection.prepareCall(arg0);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0, int[] arg1) throws java.sql.SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0, String[] arg1) throws java.sql.SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws java.sql.SQLException {
        return connection.prepareStatement(arg0, arg1, arg2, arg3);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws java.sql.SQLException {
        return connection.prepareStatement(arg0, arg1, arg2);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1) throws java.sql.SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(String arg0) throws java.sql.SQLException {
        // SQL text is passed through as is; nothing here inspects or rewrites it.
        return connection.prepareStatement(arg0);
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint arg0) throws java.sql.SQLException {
        connection.releaseSavepoint(arg0);
    }

    @Override
    public void rollback() throws java.sql.SQLException {
        // Rollback acts on the wrapped connection's current transaction.
        connection.rollback();
    }

    @Override
    public void rollback(java.sql.Savepoint arg0) throws java.sql.SQLException {
        // The savepoint goes straight to the wrapped connection; savepoints come from it too,
        // since setSavepoint only forwards.
        connection.rollback(arg0);
    }

    @Override
    public void setAutoCommit(boolean arg0) throws java.sql.SQLException {
        // Changing auto-commit changes it on the wrapped connection, with all the JDBC effects of
        // that change.
        connection.setAutoCommit(arg0);
    }

    @Override
    public void setCatalog(String arg0) throws java.sql.SQLException {
        connection.setCatalog(arg0);
    }

    @Override
    public void setClientInfo(String arg0, String arg1) throws java.sql.SQLClientInfoException {
        // SQLClientInfoException is the only checked exception the interface allows for
        // setClientInfo.
        connection.setClientInfo(arg0, arg1);
    }

    @Override
    public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException {
        connection.setClientInfo(arg0);
    }

    @Override
    public void setHoldability(int arg0) throws java.sql.SQLException {
        connection.setHoldability(arg0);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws java.sql.SQLException {
        // The executor and the millisecond value are passed through unchanged.
        connection.setNetworkTimeout(arg0, arg1);
    }

    @Override
    public void setReadOnly(boolean arg0) throws java.sql.SQLException {
        // The read-only hint is applied to the wrapped connection.
        connection.setReadOnly(arg0);
    }

    @Override
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return connection.setSavepoint();
    }

    @Override
    public java.sql.Savepoint setSavepoint(String arg0) throws java.sql.SQLException {
        return connection.setSavepoint(arg0);
    }

    @Override
    public void setSchema(String arg0) throws java.sql.SQLException {
        connection.setSchema(arg0);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey arg0, java.sql.ShardingKey arg1) throws java.sql.SQLException {
        // Sharding-key calls are forwarded too; whether they have any effect depends on the
        // wrapped connection.
        connection.setShardingKey(arg0, arg1);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey arg0) throws java.sql.SQLException {
        connection.setShardingKey(arg0);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey arg0, int arg1) throws java.sql.SQLException {
        return connection.setShardingKeyIfValid(arg0, arg1);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey arg0, java.sql.ShardingKey arg1, int arg2) throws java.sql.SQLException {
        return connection.setShardingKeyIfValid(arg0, arg1, arg2);
    }

    @Override
    public void setTransactionIsolation(int arg0) throws java.sql.SQLException {
        // Isolation levels are the Connection constants, passed through unchanged.
        connection.setTransactionIsolation(arg0);
    }

    @Override
    public void setTypeMap(java.util.Map<String, Class<?>> arg0) throws java.sql.SQLException {
        connection.setTypeMap(arg0);
    }

    @Override
    public <T> T unwrap(Class<T> arg0) throws java.sql.SQLException {
        // unwrap is answered by the wrapped connection, so it does not return this wrapper for its
        // own type.
        return connection.unwrap(arg0);
    }
}
