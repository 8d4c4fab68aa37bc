/*
 * Singleton that creates and caches one database context per connection pool. Each context loads
 * the Cache mapper XML and a Spring context file. The inherited container maps a name derived from
 * the pool info to its context. The first lookup for a pool builds and initializes the context,
 * and later lookups reuse it.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.server.common.AbstractDatabaseContextManager;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

/**
 * PostgreSQL 临时对象仓库的数据库上下文管理：每个连接池配置一个上下文，载入 Cache 映射（CacheMapper.xml）。
 */
public class DatabaseContextForPGManager extends AbstractDatabaseContextManager {
    private static DatabaseContextForPGManager instance;
    // 加载mybatis-mapper
    private static final String cacheMapperLocations = "classpath*:com/torrerio/services/rest/repository/**/CacheMapper.xml";
    private static final String contextConfigLocation = "com/torrerio/services/rest/repository/DatabaseContext.xml";

    private DatabaseContextForPGManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static DatabaseContextForPGManager getInstance() {
        if (null == instance) {
            instance = new DatabaseContextForPGManager();
        }
        return instance;
    }

    @Override
    protected String getContextNameFromContextContainer(DataSourceConnectionPoolInfo connectionPoolInfo) {
        // Example: a pool info whose hashCode is 42 maps to "pgsql_repository_42". Pool infos with
        // equal hash codes share one context.
        String contextName = newContextName(connectionPoolInfo);
        if (!databaseContextContainer.contains(contextName)) {
            DatabaseContext newContext = new DatabaseContext();
            newContext.setDataSourceConnectionPoolInfo(connectionPoolInfo);
            newContext.setMybatisMapperLocations(cacheMapperLocations);
            newContext.setCustomSpringConfigLocations(new String[]{contextConfigLocation});
            // The context is initialized before it is stored, so if initContext throws, nothing is
            // put into the container.
            newContext.initContext();
            databaseContextContainer.put(contextName, newContext);
        }
        return contextName;
    }

    @Override
    protected String newContextName(DataSourceConnectionPoolInfo connectionPoolInfo) {
        return "pgsql_repository_" + connectionPoolInfo.hashCode();
    }
}
