/*
 * Hands out the MyBatis SqlSession and DataSource beans kept in per-connection contexts of one
 * shared DatabaseContextContainer, and leaves it to subclasses to map connection pool info to a
 * context name. getSqlSession and getDataSource look up the context by name and fetch the beans
 * named "sqlSession" and "dataSource". getSqlSession also probes a connection and, if the probe
 * fails, destroys the whole context. checkConnected tests presence with newContextName but then
 * resolves the data source through getContextNameFromContextContainer, so both subclass methods
 * must agree for it to work.
 */
package com.torrerio.server.common;

import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractDatabaseContextManager {
    /**
     * Static, so every subclass and instance reads and removes contexts in the same container.
     */
    protected static final DatabaseContextContainer databaseContextContainer = DatabaseContextContainer.getInstance();

    private static final ResourceManager connectionResourceManager = new ResourceManager("resource.datasourceConnection");
    private final static LocLogger logger = LogUtil.getLocLogger(AbstractDatabaseContextManager.class, connectionResourceManager);

    public SqlSession getSqlSession(DataSourceConnectionPoolInfo connectionPoolInfo){
        String contextName = getContextNameFromContextContainer(connectionPoolInfo);
        SqlSession sqlSession = (SqlSession) databaseContextContainer.get(contextName).getBeanFactory().getBean("sqlSession");
        try{
            // The returned connection is not kept; the call only makes an unreachable database
            // surface as an exception before the session is handed out.
            sqlSession.getConnection();
        }catch (Exception e) {
            // Any failure destroys and removes the context and returns null instead of throwing,
            // so callers must check for null.
            databaseContextContainer.destroyAndRemove(contextName);
            logger.warn("Failed to connect the database, please check your network condition and the connection info.", e);
            return null;
        }
        return sqlSession;
    }

    public void destroyAndRemove(DataSourceConnectionPoolInfo connectionPoolInfo) {
        String contextName = getContextNameFromContextContainer(connectionPoolInfo);
        databaseContextContainer.destroyAndRemove(contextName);
    }

    public boolean checkConnected(DataSourceConnectionPoolInfo connectionPoolInfo) throws SQLException {
        String datasourceName = newContextName(connectionPoolInfo);
        // An absent context counts as not connected. Otherwise one connection is opened and
        // closed, so an unreachable database throws SQLException rather than returning false.
        if (!databaseContextContainer.contains(datasourceName)) {
            return false;
        }
        DataSource dataSource = getDataSource(connectionPoolInfo);
        dataSource.getConnection().close();
        return true;
    }

    protected abstract String newContextName(DataSourceConnectionPoolInfo connectionPoolInfo);

    protected abstract String getContextNameFromContextContainer(DataSourceConnectionPoolInfo connectionPoolInfo);

    protected DataSource getDataSource(DataSourceConnectionPoolInfo connectionPoolInfo) {
        String contextName = getContextNameFromContextContainer(connectionPoolInfo);

        // Assumes a context is registered under the name, because the result of get is
        // dereferenced at once.
        return (DataSource) databaseContextContainer.get(contextName).getBeanFactory().getBean("dataSource");
    }
}
