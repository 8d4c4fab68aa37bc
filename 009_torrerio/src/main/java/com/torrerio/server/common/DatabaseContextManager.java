/*
 * Keeps one database context per distinct connection pool setting and hands out its MyBatis
 * SqlSession, named beans and DataSource. Each public method first derives a key from the hash
 * code of the connection info. ensureContext builds, initializes and stores a DatabaseContext
 * under that key on first use, and later calls with the same key reuse it from the process-wide
 * container. A context whose session cannot open a connection is destroyed, so the next call
 * rebuilds it, and storage of XML type is rejected with IllegalArgumentException before any
 * lookup.
 */
package com.torrerio.server.common;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceStorageType;
import com.torrerio.server.config.resource.DatasourceConnectionResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

public class DatabaseContextManager {
	protected static final ResourceManager message = new ResourceManager("resource.datasourceConnection");
	protected static final LocLogger locLogger = LogUtil.getLocLogger(DatabaseContextManager.class, message);

	private static final String mapperLocations = "classpath*:com/torrerio/services/servicesStorage/database/V1/serviceStorageMapper.xml";
	private final String contextConfigLocation = "com/torrerio/services/servicesStorage/DatabaseContext.xml";

	/**
	 * Process-wide singleton, so every call on this manager sees the same set of cached contexts.
	 */
	private static final DatabaseContextContainer contextContainer = DatabaseContextContainer.getInstance();

	/**
	 * DatabaseContextManager 实例
	 */
	private static DatabaseContextManager instance;

	private DatabaseContextManager() {
	}

	/**
	 * @return DatabaseContextManager 实例
	 */
	public static synchronized DatabaseContextManager getInstance() {
		if (instance == null) {
			instance = new DatabaseContextManager();
		}
		return instance;
	}

	private DataSourceConnectionPoolInfo getConnectionPoolInfo(ServiceStorageInfo serviceStorageInfo) {
		if (serviceStorageInfo.type == ServiceStorageType.XML) {
			throw new IllegalArgumentException("serviceStorageType is illegal!");
		}
		return serviceStorageInfo.connInfo;
	}

	/**
	 * Returns null instead of throwing when the session cannot obtain a connection, so callers
	 * must check for it.
	 */
	public SqlSession getSqlSession(ServiceStorageInfo serviceStorageInfo) {
		String contextKey = ensureContext(serviceStorageInfo);
		SqlSession sqlSession = (SqlSession) contextContainer.get(contextKey).getBeanFactory().getBean("sqlSession");
		try {
			// Probes the connection; on any failure the cached context is dropped so that a later
			// call builds a fresh one under the same key.
			sqlSession.getConnection();
		} catch (Exception e) {
			contextContainer.destroyAndRemove(contextKey);
			locLogger.warn(message.getMessage(DatasourceConnectionResource.DATABASE_CONNECTION_FAIL));
			return null;
		}
		return sqlSession;
	}

	public Object getBean(ServiceStorageInfo serviceStorageInfo, String beanName) {
		String contextKey = ensureContext(serviceStorageInfo);
		return contextContainer.get(contextKey).getBeanFactory().getBean(beanName);
	}

	public void destroyAndRemove(ServiceStorageInfo serviceStorageInfo) {
		String contextKey = ensureContext(serviceStorageInfo);
		contextContainer.destroyAndRemove(contextKey);
	}

	/**
	 * Uses buildContextKey, not ensureContext, so it never creates a context: false means none has
	 * been built yet, true means one exists and a connection could be opened and closed, and a
	 * failed connection surfaces as SQLException.
	 */
	public boolean checkConnected(ServiceStorageInfo serviceStorageInfo) throws SQLException {
		String contextKey = buildContextKey(serviceStorageInfo);
		if (!contextContainer.contains(contextKey)) {
			return false;
		}
		getDataSource(serviceStorageInfo).getConnection().close();
		return true;
	}

	private DataSource getDataSource(ServiceStorageInfo serviceStorageInfo) {
		String contextKey = ensureContext(serviceStorageInfo);
		return (DataSource) contextContainer.get(contextKey).getBeanFactory().getBean("dataSource");
	}

	private String ensureContext(ServiceStorageInfo serviceStorageInfo) {
		String contextKey = buildContextKey(serviceStorageInfo);
		if (!contextContainer.contains(contextKey)) {
			DatabaseContext databaseContext = new DatabaseContext();
			databaseContext.setDataSourceConnectionPoolInfo(serviceStorageInfo.connInfo);
			databaseContext.setCustomSpringConfigLocations(new String[] { contextConfigLocation });
			databaseContext.setMybatisMapperLocations(mapperLocations);
			databaseContext.initContext();
			contextContainer.put(buildContextKey(serviceStorageInfo), databaseContext);
		}
		// initContext fills the pool defaults into connInfo, so the key is taken again after it
		return buildContextKey(serviceStorageInfo);
	}

	/**
	 * Two infos whose pool settings have the same hashCode share one cached context; because of
	 * the XML check in getConnectionPoolInfo, every caller of this method throws for XML storage.
	 */
	private String buildContextKey(ServiceStorageInfo serviceStorageInfo) {
		DataSourceConnectionPoolInfo connectionPoolInfo = getConnectionPoolInfo(serviceStorageInfo);
		return "services_storage_" + connectionPoolInfo.hashCode();
	}
}
