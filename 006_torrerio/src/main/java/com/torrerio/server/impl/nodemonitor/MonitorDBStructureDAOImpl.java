/*
 * Checks for and creates the monitoring database tables. A static, insertion-ordered map pairs
 * each of four table names with a MyBatis statement id. isTableExist asks JDBC metadata through a
 * pooled connection, and createTable runs the mapped statement through the SqlSession.
 */
package com.torrerio.server.impl.nodemonitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

/**
 * 监控数据库表结构的检查与创建
 */

public class MonitorDBStructureDAOImpl {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorDBStructureDAOImpl.class, resourceManager);

	private SqlSession sqlSession = null;
	private ComboPooledDataSource dataSource = null;
	public static final String TABLENAME_MONITORRECORDS = "monitorrecords";
    public static final String TABLENAME_NODEBASEINFO = "nodebaseinfo";
    public static final String TABLENAME_INSTANCEACCESSRECORDS = "instanceaccessrecords";
    public static final String TABLENAME_MONITOREXCEPTIONINFOS = "monitorexceptioninfos";
    //表名和创建的关系映射
	private static final Map<String, String> tableStatements = new LinkedHashMap<>();
	/**
	 * Returns the live key view of the static map rather than a copy.
	 */
	public Set<String> getTableNames(){
        return tableStatements.keySet();
    }

	public MonitorDBStructureDAOImpl(SqlSession sqlSession,ComboPooledDataSource dataSource) {
        // Each construction re-puts the same four keys, which replaces their values but leaves the
        // map's size and order unchanged.
        tableStatements.put(TABLENAME_NODEBASEINFO,
                "MonitorDBStructure.createNodeBaseInfo");
        tableStatements.put(TABLENAME_MONITORRECORDS,
                "MonitorDBStructure.createMonitorRecords");
        tableStatements.put(TABLENAME_INSTANCEACCESSRECORDS,
                "MonitorDBStructure.createInstanceAccessRecords");
        tableStatements.put(TABLENAME_MONITOREXCEPTIONINFOS,
                "MonitorDBStructure.createMonitorExceptionInfos");
		this.sqlSession = sqlSession;
		this.dataSource = dataSource;
	}

	/**
	 * 判断数据库的某个表是否存在
	 */
	public boolean isTableExist(String tableName) {
		Connection connection = null;
		ResultSet rs = null;
		try {
			connection = dataSource.getConnection();
			DatabaseMetaData meta = connection.getMetaData();
			// tableName acts as a metadata pattern with no catalog or schema filter, so a matching
			// table with at least one column in any schema counts as existing.
			rs = meta.getColumns(null, null, tableName, null);
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			logger.warn("SQLException happens when check table existing.", e);
			// A metadata failure is reported as the table being absent.
			return false;
		} finally {
			// Releases the result set and returns the connection to the pool on every path,
			// including the early returns.
			SQLiteUtil.close(rs, null, connection);
		}

	}

    /**
     * 创建某个表
     */
    public boolean createTable(String tableName) {
        // Runs the statement id mapped to tableName as an update; exceptions from it reach the
        // caller, so true only means none was thrown.
        this.sqlSession.update(tableStatements.get(tableName));
        return true;
    }
}
