/*
 * Builds a DatabaseContext for the monitoring database from connection pool settings, one Spring
 * configuration file and the MyBatis mapper files under the monitor package. It exposes that
 * context's SqlSession and c3p0 data source beans. Each getInstance call constructs and
 * initializes a separate context, and destroy releases it.
 */
package com.torrerio.server.impl.nodemonitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * MonitorDatabaseContext 的构建器
 * 负责了 MonitorDatabaseContext 的创建，即从配置文件中加载所有需要的 bean 来使用，
 * 这些 bean 只负责在当前 Context 中使用
 *
 */
public class MonitorDatabaseContextBuilder {
	private DatabaseContext databaseContext;

	/**
	 * Fails fast on null pool info; the context is fully initialized before being assigned, so the
	 * field is set only if initContext returns normally.
	 */
	private MonitorDatabaseContextBuilder(
                                          DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		if (dataSourceConnectionPoolInfo == null) {
			throw new IllegalArgumentException("MonitorDatabaseContextBuilder.dataSourceConnectionPoolInfo.null");
		}

		DatabaseContext databaseContext = new DatabaseContext();
		databaseContext.setDataSourceConnectionPoolInfo(dataSourceConnectionPoolInfo);
		databaseContext.setCustomSpringConfigLocations(new String[]{springConfigLocation});
		databaseContext.setMybatisMapperLocations(mybatisMapperLocations);
		databaseContext.initContext();

		this.databaseContext = databaseContext;
	}

	public static MonitorDatabaseContextBuilder getInstance(
			DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		return new MonitorDatabaseContextBuilder(dataSourceConnectionPoolInfo);
	}

	public SqlSession getSqlSession() {
		// Looks the bean up by name on every call, so the names here must match the bean ids in
		// the loaded Spring configuration.
		return getDatabaseContext().getBeanFactory().getBean("sqlSession", SqlSessionTemplate.class);
	}

	public ComboPooledDataSource getDataSource() {
		return getDatabaseContext().getBeanFactory().getBean("dataSource", ComboPooledDataSource.class);
	}

	private DatabaseContext getDatabaseContext() {
		if (this.databaseContext != null) {
			return this.databaseContext;
		}
		throw new IllegalStateException("MonitorDatabaseContextBuilder.MonitorDatabaseContext.null");
	}

	public void destroy(){
		getDatabaseContext().destroy();
	}

	/**
	 * Static fields are initialized when the class loads, before any constructor runs, so
	 * declaring them last is harmless; the pattern picks up every *Mapper.xml under the monitor
	 * package at any depth and in any classpath entry.
	 */
	private static String mybatisMapperLocations = "classpath*:com/torrerio/server/monitor/**/*Mapper.xml";
	private static final String springConfigLocation = "com/torrerio/server/monitor/DatabaseContext.xml";
}
