/*
 * A DataSource over the SQLite JDBC data source that gives every caller one shared connection. The
 * first getConnection opens it with foreign keys enforced and auto-commit off. It then wraps the
 * connection so that a caller's close only logs. dispose is what actually closes the underlying
 * connection. The URL from setUrl is read when that first connection is opened.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ConnectionWrapper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

public class SQLiteDataSource implements Disposable, DataSource {

	private org.sqlite.SQLiteDataSource sqliteDataSource = new org.sqlite.SQLiteDataSource();

	/**
	 * Volatile so that dispose reads the current connection without taking the lock held by
	 * connect.
	 */
	private volatile Connection connection = null;

	/**
	 * Created once under the lock in connect and returned to every later caller.
	 */
	private Connection wrappedConnection = null;

	private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);

	private static LocLogger logger = LogUtil.getLocLogger(SQLiteDataSource.class, resourceManager);

	public SQLiteDataSource() {
		SQLiteConfig config = new SQLiteConfig();

		config.setReadOnly(false);

		config.enforceForeignKeys(true);

		sqliteDataSource.setConfig(config);

	}

	@Override
	public Connection getConnection(String userName, String password) throws SQLException {
		// Credentials only matter on the first call; later calls reuse the existing connection
		// whatever they pass.
		connect(userName, password);
		return wrappedConnection;
	}

	private synchronized void connect(String userName, String password) throws SQLException {
		if (wrappedConnection == null) {
			this.connection = sqliteDataSource.getConnection(userName, password);
			// With auto-commit off, callers must commit their own work on the shared connection.
			this.connection.setAutoCommit(false);
			// 共享同一连接，调用方的 close 不真正关闭连接
			wrappedConnection = new ConnectionWrapper(connection) {
				@Override
				public void close() throws SQLException {
					logger.debug("Connection close");
				}
			};
		}
	}

	public void setUrl(String url) {
		// The URL passes through SQLiteUtil.convertRelativePath before the SQLite data source
		// stores it.
		String convertRelativePath = SQLiteUtil.convertRelativePath(url);
		sqliteDataSource.setUrl(convertRelativePath);
	}

	@Override
	public void dispose() {
		// The field is read once into a local, so the null check and close act on the same
		// reference.
		Connection conn = connection;
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.debug(e.getMessage(), e);
			}
		}
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return sqliteDataSource.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		sqliteDataSource.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		sqliteDataSource.setLoginTimeout(seconds);

	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return sqliteDataSource.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return sqliteDataSource.getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor answer for the underlying SQLite data source, not for this
		// class.
		return sqliteDataSource.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return sqliteDataSource.isWrapperFor(iface);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Delegates with null credentials, which share the same single connection.
		return getConnection(null, null);
	}
}
