/*
 * Keeps one shared manager that creates and caches a database context for each data-source
 * configuration used for session storage. Each context is keyed by a name built from the pool
 * info's hash code. On the first request for a key, a new context is configured with the session
 * mapper files and a Spring configuration file, then initialised and stored in the inherited
 * container. Later requests reuse that stored context.
 */
package com.torrerio.services.security.storages;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.server.common.AbstractDatabaseContextManager;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

public class DatabaseContextForPGSessionManager extends AbstractDatabaseContextManager {

    protected static final ResourceManager message = new ResourceManager("resource.datasourceConnection");
    protected static final LocLogger locLogger = LogUtil.getLocLogger(DatabaseContextForPGSessionManager.class, message);
    private static DatabaseContextForPGSessionManager instance;
    //加载mybatis-mapper
    private static final String sessionMapperLocations = "classpath*:com/torrerio/services/security/**/SessionInfoMapper.xml";
    //需要的bean配置文件
    private final String contextConfigLocation = "com/torrerio/services/security/DatabaseContext.xml";

    private DatabaseContextForPGSessionManager() {
    }

    /**
     * Lazily creates the single instance. The method is synchronized so that concurrent first
     * calls cannot build two instances.
     */
    public synchronized static DatabaseContextForPGSessionManager getInstance() {
        if (null == instance){
            instance = new DatabaseContextForPGSessionManager();
        }
        return instance;
    }

    @Override
    protected String getContextNameFromContextContainer(DataSourceConnectionPoolInfo connectionPoolInfo) {
        String contextName = newContextName(connectionPoolInfo);
        // Pool infos with equal hash codes map to the same key and therefore share one context.
        if (!databaseContextContainer.contains(contextName)) {
            DatabaseContext newContext = new DatabaseContext();
            newContext.setDataSourceConnectionPoolInfo(connectionPoolInfo);
            // Matches SessionInfoMapper.xml in any package below com/torrerio/services/security.
            newContext.setMybatisMapperLocations(sessionMapperLocations);
            //加载contextConfigLocation
            newContext.setCustomSpringConfigLocations(new String[]{contextConfigLocation});
            // The context is initialised before it is stored, so if initContext throws, nothing is
            // put under the key.
            newContext.initContext();
            databaseContextContainer.put(newContextName(connectionPoolInfo),newContext);
        }
        return contextName;
    }

    /**
     * 返回在 context 容器中用作 key 值的字符串
     * @param connectionPoolInfo 数据源连接信息
     */
    @Override
    protected String newContextName(DataSourceConnectionPoolInfo connectionPoolInfo) {
        // For example, a hash code of 42 gives the key pgsql_session_42. Negative hash codes keep
        // their minus sign.
        return "pgsql_session_" + connectionPoolInfo.hashCode();
    }
}
