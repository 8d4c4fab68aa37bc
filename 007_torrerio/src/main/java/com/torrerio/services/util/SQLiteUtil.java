/*
 * Opens SQLite JDBC connections and runs plain and parameterised statements and schema lookups on
 * them, logging localized messages from a resource bundle when a call fails. Every getConnection
 * overload ends in the one taking an SQLiteConfig, which first registers the driver through
 * loadSQLite. Registration is guarded by driverLoaded and driverLock, so it happens once until
 * deregisterDriver clears the flag. Statements and metadata result sets are closed here, except
 * the ResultSet from executeQuery, which stays open with its statement for the caller to close.
 * Failures mostly come back as null, 0 or false rather than as exceptions.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

/**
 * SQLite连接类
 *
 */
public final class SQLiteUtil {

	/**
	 * JDBC URL scheme for SQLite. getConnection and convertRelativePath put a "/" after it, so a
	 * path "data/a.db" becomes "jdbc:sqlite:/data/a.db".
	 */
	public static final String PREFIX = "jdbc:sqlite:";
	/**
	 * These are keys into the SqlLiteResource bundle, not message text. resourceManager.getMessage
	 * turns each key into the text that is logged.
	 */
	private static final String CLOSE_CONN_FAILED = "CLOSE_CONN_FAILED";
	private static final String GET_METADATA_FAILED = "GET_METADATA_FAILED";
	private static final String LOAD_SQLITE_FAILED = "LOAD_SQLITE_FAILED";
	private static final String GET_CONNECTION_FAILED = "GET_CONNECTION_FAILED";
	private static final String EXECUTE_QUERY_FAILED = "EXECUTE_QUERY_FAILED";
	public static final String EXECUTE_UPDATE_FAILED = "EXECUTE_UPDATE_FAILED";
	private static final String SQLITE_DRIVER_CLASS = "org.sqlite.JDBC";

	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.SqlLiteResource");
	private static final LocLogger logger = LogUtil.getLocLogger(SQLiteUtil.class, resourceManager);
	/**
	 * Monitor for loadDriverOnce. Together with the volatile driverLoaded it gives double-checked
	 * registration.
	 */
	private static final Object driverLock = new Object();
	/**
	 * registerSQLiteDriver sets sqlite.purejava to true when os.name contains "linux" and
	 * os.version contains this string.
	 */
	public static final String LINUX_OS_V2616 = "2.6.16.60-0.21-smp";
	/**
	 * SQLite PageSize
	 */
	public static final int SQLITE_PAGE_SIXE = 32768;

	/**
	 * Volatile, so a thread reading it outside the lock in loadSQLite sees a true written by
	 * another thread inside loadDriverOnce. Only deregisterDriver resets it to false.
	 */
	private static volatile boolean driverLoaded = false;

	private SQLiteUtil() {
	}

	/**
	 * 加载并注册 SQLite JDBC 驱动。
	 * 
	 * @return 操作是否成功。
	 */
	public static boolean loadSQLite() {
		// 有可能driverLoaded为false，synchronize回收时已经有线程注册，这里需要二次判断
		return driverLoaded || loadDriverOnce();
	}

	/**
	 * Second check under the lock. Several threads may see false at once, but only the first to
	 * enter calls registerSQLiteDriver, and the rest return its stored result. A failed
	 * registration leaves the flag false, so the next call tries again.
	 */
	private static boolean loadDriverOnce() {
		synchronized (driverLock) {
			if (!driverLoaded) {
				driverLoaded = registerSQLiteDriver();
			}
			return driverLoaded;
		}
	}

	/**
	 * 注册sqlite驱动
	 */
	private static boolean registerSQLiteDriver() {
		try {
			String osName = System.getProperty("os.name").toLowerCase();
			String osVersion = System.getProperty("os.version").toLowerCase();
			// The property is set before the driver class is loaded below.
			if (osName.contains("linux") && osVersion.contains(LINUX_OS_V2616)) {
				System.setProperty("sqlite.purejava", "true");
			}
			// Loading the class may already put the driver into DriverManager. findSQLiteDriver
			// looks it up by class name, and a new JDBC instance is registered only when none is
			// found, so the driver is not listed twice.
			Class.forName(SQLITE_DRIVER_CLASS);
			Driver driver = findSQLiteDriver();
			if (driver != null) {
				return true;
			}
			try {
				DriverManager.registerDriver(new JDBC());
				return true;
			} catch (SQLException e) {
				logger.error(Tool.getExceptionMsg(resourceManager.getMessage(LOAD_SQLITE_FAILED), e));
			}
		} catch (ClassNotFoundException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(LOAD_SQLITE_FAILED), e));
		}
		// Reached after either failure has been logged; loadDriverOnce stores this false.
		return false;
	}

	/**
	 * Auto-commit is off and the connection is read-write, so changes need an explicit commit,
	 * which executeUpdate and executeUpdateString perform.
	 */
	public static Connection getConnection(String url) {
		return getConnection(url, false, false);
	}

	/**
	 * Unlike the one-argument overload, this one leaves auto-commit on.
	 */
	public static Connection getConnection(String url, boolean isReadOnly) {
		return getConnection(url, isReadOnly, true);
	}

	public static Connection getConnection(String url, boolean isReadOnly, boolean autoCommit) {
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(isReadOnly);
		return getConnection(url, autoCommit, config);
	}

    /**
     * Returns null, after logging, when the driver cannot open the database. A null or empty url
     * falls back to "../sqlite", which gives "jdbc:sqlite:/../sqlite". The url is trimmed and
     * always gets a "/" after the prefix.
     */
    public static Connection getConnection(String url, boolean autoCommit, SQLiteConfig config) {
		loadSQLite();
		Connection conn = null;
		if (url == null || url.isEmpty()) {
			url = "../sqlite";
		}
		try {
            conn = DriverManager.getConnection(PREFIX + "/" + url.trim(), config.toProperties());
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(GET_CONNECTION_FAILED), e));
		}
		return conn;
	}

	/**
	 * Returns null for a null or closed connection and, after logging, when the query fails. The
	 * SQL passes through SQLStrFilterUtils.filterSQL before it runs. On success the statement
	 * stays open behind the returned forward-only, read-only ResultSet, so the caller must close
	 * both; ResultSet.getStatement gives the statement.
	 */
	public static ResultSet executeQuery(Connection connection, String strSql) {
		if (connection == null) {
			return null;
		}
		Statement stmt = null;
		ResultSet rs = null;
        try {
			if (!connection.isClosed()) {
				stmt = connection.createStatement(
                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(SQLStrFilterUtils.filterSQL(strSql));
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(EXECUTE_QUERY_FAILED) + SQLStrFilterUtils.filterSQL(strSql), e));
			rs = null;
		} finally {
			// The statement is closed here only when no result set is handed out, because closing
			// a Statement also closes its ResultSet.
			if (rs == null) {
				closeQuietly(stmt);
			}
		}
		return rs;
	}

	/**
	 * Delegates with commitQuietlyAfterException false, so a failed statement leaves the
	 * transaction uncommitted.
	 */
	public static int executeUpdate(Connection connection, String strSql) {
		return executeUpdate(connection, strSql, false);
	}

	/**
	 * 执行更新语句
	 *
	 * @param strSql
	 *            SQL 语句。
	 * @return 所影响的记录条数。
	 */
	public static int executeUpdate(Connection connection, String strSql, boolean commitQuietlyAfterException) {
		// Returns the update count, or 0 for a null or closed connection or on failure. A
		// statement that changes no rows also gives 0, so 0 alone does not signal failure.
		Statement stmt = null;
		int result = 0;
		try {
			if (connection == null || connection.isClosed()) {
				return result;
			}
			stmt = connection.createStatement();
			result = stmt.executeUpdate(strSql);
			// Commit comes right after the update, so each call ends its own transaction. An
			// exception from commit is handled like one from the update and yields 0.
			connection.commit();
		} catch (SQLException e) {
			logger.error(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + strSql, e);
			result = 0;
			// With the flag set, whatever earlier statements in the open transaction did is
			// committed despite this failure, instead of staying pending on the connection.
			if (commitQuietlyAfterException) {
				commitQuietly(connection);
			}
		} finally {
			closeQuietly(stmt);
		}
		return result;
	}

    /**
     * 使用预编译
     */
    public static boolean executeUpdateString(Connection connection, String sql, String[] values) {
        // Null or empty values mean nothing runs and true is returned. Any SQLException, including
        // one from commit, gives false after logging.
        boolean retVal = true;
        if (values == null || values.length == 0) {
            return retVal;
        }

        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(sql);
            // Each value binds as a string by position, index i to parameter i+1, so values must
            // match the count of ? placeholders in sql.
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.executeUpdate();
            connection.commit();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sql, e));
            retVal = false;
        } finally {
            closeQuietly(stmt);
        }
        return retVal;
    }

	// for cache 表是否存在
	public static boolean isTableExisted(Connection connection, String tableName) {
		return tableOrColumnExists(connection, tableName, null);
	}

	// for metacache 表是否包含列
	public static boolean isColumnExisted(Connection con, String tableName, String columnName) {
		// A null column would turn the lookup into a table check, so it is rejected here.
		if (columnName == null) {
			throw new IllegalArgumentException("columnName null");
		}
		return tableOrColumnExists(con, tableName, columnName);
	}

	/**
	 * Answers whether the metadata query yields at least one row. A null or closed connection, or
	 * any SQLException, gives false. Names go to DatabaseMetaData as patterns, so "_" and "%" in
	 * tableName or columnName act as wildcards.
	 */
	private static boolean tableOrColumnExists(Connection connection, String tableName, String columnName) {
		boolean result = false;
		ResultSet metaDataResult = null;
		try {
			if (connection == null || connection.isClosed()) {
				result = false;
				return result;
			}
			if (columnName != null) {
				metaDataResult = connection.getMetaData().getColumns(null, connection.getSchema(), tableName, columnName);
			} else {
				metaDataResult = connection.getMetaData().getTables(null, connection.getSchema(), tableName, null);
			}
			result = metaDataResult.next();
		} catch (SQLException e) {
			result = false;
		} finally {
			closeQuietly(metaDataResult, null);
			// commitQuietly commits only when auto-commit is off. On such a connection this check
			// therefore also commits any earlier uncommitted changes.
			commitQuietly(connection);
		}
		return result;
	}

	/**
	 * Commits only when auto-commit is off, since JDBC commit is not for auto-commit connections.
	 * Failures are logged at debug level and swallowed.
	 */
	public static void commitQuietly(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} catch (SQLException e) {
			// ignore
			logger.debug(e.getMessage(), e);
		}
	}

	/**
	 * Skips connections that are already closed. Unlike closeQuietly(Connection), a close failure
	 * is logged as an error.
	 */
	public static void close(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			if (conn.isClosed()) {
				return;
			}
			conn.close();
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(CLOSE_CONN_FAILED), e));
		}
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close Resultset!", e));
		}
	}

	/**
	 * 关闭 ResultSet、Statement、Connection 连接。
	 *
	 * @param rs
	 *            ResultSet 对象。
	 * @param stmt
	 *            Statement 对象；
	 * @param conn
	 *            Conn
	 */
	@Deprecated
	public static void close(ResultSet rs, Statement stmt, Connection conn) {
		// Closes the result set, then the statement, then the connection. Each close logs its own
		// failure, and the next one still runs.
		close(rs);
		close(stmt);
		close(conn);
	}
	
	/**
     * 安静地关闭 ResultSet 和 Statement 连接。
	 * 
	 * @param rs
	 *            ResultSet 对象。
	 * @param stmt
	 *            Statement 对象；
	 */
	public static void closeQuietly(ResultSet rs, Statement stmt) {
		closeQuietly(rs, stmt, null);
	}

    /**
     * Closes in dependency order, result set then statement then connection, ignoring every
     * failure. Any argument may be null.
     */
    public static void closeQuietly(ResultSet rs, Statement stmt, Connection connection) {
        closeQuietly(rs);
        closeQuietly(stmt);
        closeQuietly(connection);
    }
    
    /**
     * 安静地关闭 Connection 连接。
     * 
     * @param connection
     */
    public static void closeQuietly(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * 安静地关闭 Statement 连接。<br>
     * 此方法将关闭相应 statement，并忽略所有失败。
     *
     * @param statement
     */
    public static void closeQuietly(Statement statement) {
        if (statement == null) {
            return;
        }
        try {
            statement.close();
        } catch (SQLException e) {
            // ignore
        }
    }
    
    /**
     * 安静地关闭 ResultSet 连接。<br>
     * 此方法将关闭相应 ResultSet，并忽略所有失败。
     *
     * @param resultSet
     */
    public static void closeQuietly(ResultSet resultSet) {
        if (resultSet == null) {
            return;
        }
        try {
            resultSet.close();
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * 关闭 Statement 连接。
     *
     * @param st
     *            Statement 对象。
     */
    public static void close(Statement st) {
        if (st == null) {
            return;
        }
        try {
            st.close();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to close Statement!", e));
        }
    }

    /**
     * 关闭 PreparedStatement 连接。
     *
     * @param pst
     *            PreparedStatement 对象。
     */
    @Deprecated
    public static void close(PreparedStatement pst) {
        if (pst == null) {
            return;
        }
        try {
            pst.close();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to close PreparedStatement!", e));
        }
    }

    /**
     * 反注册数据库驱动。
     */
    public static void deregisterDriver() {
        // Removes the SQLite driver from DriverManager if present, and clears driverLoaded in
        // either case so the next loadSQLite registers it again.
        Driver d = SQLiteUtil.findSQLiteDriver();
        if (d != null) {
            try {
                DriverManager.deregisterDriver(d);
            } catch (SQLException sqle) {
                logger.error("Exception caught while deregistering the JDBC drivers", sqle);
            }
        }
        driverLoaded = false;
    }

	/**
	 * Matches by class name rather than instanceof. Returns the first DriverManager entry of class
	 * org.sqlite.JDBC visible to this class, or null.
	 */
	private static Driver findSQLiteDriver() {
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		while (drivers.hasMoreElements()) {
			Driver next = drivers.nextElement();
			if (next.getClass().getName().equals(SQLITE_DRIVER_CLASS)) {
				return next;
			}
		}
		return null;
	}
	
	/**
	 * 转换SQLite数据库的相对路径为绝对路径
	 * 如果创建父目录失败，会抛出异常
	 * @param connectionStr 数据库连接字符串
	 * @return 返回处理后的字符串
	 */
    public static String convertRelativePath(String connectionStr) {
        // Everything after PREFIX is kept and anything before it is dropped; a string without
        // PREFIX comes back unchanged. For "jdbc:sqlite:data/a.db", the part "data/a.db" is
        // resolved by Tool.getApplicationPath, its parent directory is created if missing, and the
        // result is "jdbc:sqlite:/" followed by the resolved path.
        String connectionString = connectionStr;
        int idx = connectionString.indexOf(PREFIX);
        if (idx != -1) {
            String relativePath = connectionString.substring(idx + PREFIX.length());
            String realPath = Tool.getApplicationPath(relativePath);
            File f = (new File(realPath)).getParentFile();
            if (!f.exists()) {
                try {
                    FileUtils.forceMkdir(f);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            relativePath = realPath;
            connectionString = PREFIX + "/" + relativePath;
        }
        return connectionString;
    }

    /**
     * Same as executeUpdate but without a commit, so several calls can share one transaction that
     * the caller commits. Returns 0 for a null or closed connection or on failure.
     */
    public static int executeUpdateNoNeedCommit(Connection connection, String strSql) {
    	Statement stmt = null;
    	int result = 0;
    	try {
    		if (connection == null || connection.isClosed()) {
    			return result;
    		}
    		stmt = connection.createStatement();
    		result = stmt.executeUpdate(strSql);
    	} catch (SQLException e) {
    		logger.error(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + strSql, e);
    		result = 0;
    	} finally {
    		closeQuietly(stmt);
    	}
    	return result;
    }
}
