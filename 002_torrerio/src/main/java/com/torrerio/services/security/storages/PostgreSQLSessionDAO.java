/*
 * Stores Shiro sessions in a PostgreSQL or GaussDB table through MyBatis statements in the
 * SessionInfo namespace. Each row is keyed by "shiro-session:" plus the session id. The session is
 * Java-serialized and Base64-encoded into text, stored with an absolute expiry of now plus the
 * session timeout. The constructor opens the connection pool, creates the schema and table when
 * they are missing, and then starts a daemon timer that purges expired rows every five minutes.
 * Every database method gets a SqlSession from DatabaseContextForPGSessionManager with the same
 * poolInfo, and dispose releases that pool and stops the timer.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.PostgreSQLSessionSetting;
import com.torrerio.server.config.SessionType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.slf4j.cal10n.LocLogger;

public class PostgreSQLSessionDAO extends AbstractSessionDAO {
    /**
     * Prefix added to every session id to form the row key; insert, update, read and delete all
     * build the key the same way, or rows written by one would not be found by another.
     */
    private final String sessionKeyPrefix = "shiro-session:";

    /**
     * 资源信息管理类对象
     */
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(PostgreSQLSessionDAO.class, resourceManager);

    /**
     * Connection settings built once in the constructor; the same object is passed to
     * DatabaseContextForPGSessionManager to get sessions and later to destroy the pool.
     */
    private DataSourceConnectionPoolInfo poolInfo;
    /**
     * Set true once a SqlSession is obtained, then reset to false if creating the schema or table
     * throws; the constructor still completes in that case, so callers check getAvaliable.
     */
    private boolean available = false;
    private String tableName;
    private String schemaName;
    private java.util.Timer deleteTimer;
    /**
     * Purge period in minutes; 5 gives both the first delay and the repeat interval of 5 * 60 *
     * 1000 = 300000 ms.
     */
    private static int deleteIntervalMinutes = 5;

    private final String defaultTableName = "iserver_session";
    private final String defaultSchemaName = "public";

    /**
     * Map keys under which values are handed to the SessionInfo statements.
     */
    private static final String schemaNameKey = "schemaName";
    private static final String tableNameKey = "tableName";
    private static final String sessionIdKey = "sessionID";
    private static final String sessionObjKey = "sessionObj";
    private static final String expireTimeKey = "expireTime";

    /**
     * Only a failure to obtain a SqlSession throws ConnectionException; failures to create the
     * schema or table are just logged and clear available.
     */
    public PostgreSQLSessionDAO(PostgreSQLSessionSetting tempSetting) throws ConnectionException {
        this.poolInfo = getPoolInfo(tempSetting);
        SqlSession session = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
        if (session == null) {
            logger.warn("Fail to connect database,please check the connectionInfo.");
            throw new ConnectionException(resourceManager.getMessage(SecurityManageResource.DATABASE_CONNECTION_FAILED), null);
        }
        available = true;
        // A blank schema or table name falls back to public and iserver_session.
        this.schemaName = StringUtils.isBlank(tempSetting.getSchemaName()) ? defaultSchemaName : tempSetting.getSchemaName();
        this.tableName = StringUtils.isBlank(tempSetting.getTableName()) ? defaultTableName : tempSetting.getTableName();

        // The schema is checked before creating so an existing one is reused; the table check runs
        // after it because table creation needs the schema.
        if (!schemaExists(this.schemaName)) {
            try {
                Map<String, Object> inparam = new HashMap<>();
                inparam.put(schemaNameKey, this.schemaName);
                session.update("SessionInfo.createSchema", inparam);
            } catch (Exception e) {
                available = false;
                logger.warn("Fail to create schame " + this.schemaName);
            }
        }
        if (!tableExists(this.tableName)) {
            try {
                Map<String, Object> inparam = new HashMap<>();
                inparam.put(schemaNameKey, this.schemaName);
                inparam.put(tableNameKey, this.tableName);
                session.update("SessionInfo.createTable", inparam);
            } catch (Exception e) {
                available = false;
                logger.warn("Fail to create table " + this.tableName);
            }
        }
        // The timer thread is a daemon, so it does not keep the JVM alive, and its first purge
        // runs after one full interval, not at startup.
        deleteTimer = new java.util.Timer("DeleteSessionsTimer", true);
        deleteTimer.schedule(new DeleteSessionsTask(), deleteIntervalMinutes * 60 * 1000, deleteIntervalMinutes * 60 * 1000);
    }

    public boolean getAvaliable() {
        return available;
    }

    /**
     * Picks the GaussDB driver only for SessionType.GaussDB and PostgreSQL for any other type.
     * Null pool options fall back to string defaults: max 50, min 10, initial 50, and max idle
     * time and max wait 3000.
     */
    protected DataSourceConnectionPoolInfo getPoolInfo(PostgreSQLSessionSetting setting) {
        DataSourceConnectionPoolInfo connectionPoolInfo = new DataSourceConnectionPoolInfo();
        if (setting.type.equals(SessionType.GaussDB)) {
            connectionPoolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.GaussDB;
        } else {
            connectionPoolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
        }
        connectionPoolInfo.driverClass = connectionPoolInfo.dbType.getDriverClassName();
        connectionPoolInfo.jdbcUrl = setting.getjdbcUrl();

        connectionPoolInfo.username = setting.getUser();
        connectionPoolInfo.password = setting.getPassword();
        connectionPoolInfo.maxPoolSize = setting.getMaxPoolSize() == null ? "50" : setting.getMaxPoolSize();
        connectionPoolInfo.minPoolSize = setting.getMinPoolSize() == null ? "10" : setting.getMinPoolSize();
        connectionPoolInfo.initialPoolSize = setting.getInitialPoolSize() == null ? "50" : setting.getInitialPoolSize();
        connectionPoolInfo.maxIdleTime = setting.getMaxIdleTime() == null ? "3000" : setting.getMaxIdleTime();
        connectionPoolInfo.maxWait = setting.getMaxWait() == null ? "3000" : setting.getMaxWait();
        return connectionPoolInfo;
    }

    /**
     * Sessions with no id are ignored; otherwise the row is rewritten with a fresh expiry and
     * errors are only logged.
     */
    @Override
    public void update(Session session) throws UnknownSessionException {
        if (session == null || session.getId() == null) {
            return;
        }
        updateSessionIntoDatabase(session);
    }

    /**
     * A null session is ignored, and any database error during the delete is printed and
     * swallowed.
     */
    @Override
    public void delete(Session session) {
        if (session == null) {
            return;
        }

        String sessionKey = buildSessionKey(session.getId());
        if (sessionKey == null) {
            throw new IllegalStateException("session id null");
        }
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inparam = new HashMap<>();
            inparam.put(schemaNameKey, schemaName);
            inparam.put(tableNameKey, tableName);
            inparam.put(sessionIdKey, sessionKey);
            sqlSession.delete("SessionInfo.deleteSession", inparam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes every row returned by selectSessions into a Session; an exception ends the loop and
     * returns what was collected so far, possibly an empty set.
     */
    @Override
    public Collection<Session> getActiveSessions() {
        Set<Session> sessions = new HashSet<>();
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inparam = new HashMap<>();
            inparam.put(schemaNameKey, schemaName);
            inparam.put(tableNameKey, tableName);
            List<Object> result = sqlSession.selectList("SessionInfo.selectSessions", inparam);
            if (result != null && result.size() > 0) {
                for (Object object : result) {
                    if (object instanceof Map) {
                        // Rows arrive as maps, with the Base64 text of the serialized session
                        // under the key sessionobj.
                        Object value = ((Map<?, ?>) object).get("sessionobj");
                        Session session = (Session) SerializationUtils.deserialize(Base64.getDecoder().decode((String) value));
                        sessions.add(session);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * The id is generated and assigned before the insert because the row key is built from it; an
     * insert failure surfaces as IllegalStateException instead of being swallowed.
     */
    @Override
    protected Serializable doCreate(Session session) {
        Serializable sessionId = generateSessionId(session);
        assignSessionId(session, sessionId);
        insertSessionIntoDatabase(session);
        return sessionId;
    }

    @Override
    protected Session doReadSession(Serializable sessionId) {
        if (sessionId == null) {
            return null;
        }
        Session session = null;
        String sessionKey = buildSessionKey(sessionId);
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inparam = new HashMap<>();
            inparam.put(schemaNameKey, schemaName);
            inparam.put(tableNameKey, tableName);
            inparam.put(sessionIdKey, sessionKey);
            List<Object> result = sqlSession.selectList("SessionInfo.selectSession", inparam);
            if (result != null && result.size() > 0) {
                Object value = ((Map<?, ?>) result.get(0)).get("sessionobj");
                session = (Session) SerializationUtils.deserialize(Base64.getDecoder().decode((String) value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Runs the expired-row purge on the timer's thread.
     */
    class DeleteSessionsTask extends java.util.TimerTask {
        @Override
        public void run() {
            deleteTimeoutSession();
        }
    }

    /**
     * Java serialization plus Base64 turns the session into text for the table; the cast requires
     * the Session implementation to be Serializable.
     */
    protected void insertSessionIntoDatabase(Session session) {
        String sessionKey = buildSessionKey(session.getId());
        byte[] serializedSession = SerializationUtils.serialize((Serializable) session);
        String hexSerializedSession = Base64.getEncoder().encodeToString(serializedSession);
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            // Absolute expiry in ms: with now at 1,000,000 and a timeout of 1,800,000 the row
            // stores 2,800,000.
            Long expiredTime = System.currentTimeMillis() + session.getTimeout();
            Map<String, Object> inParam = new HashMap<>();
            inParam.put(schemaNameKey, this.schemaName);
            inParam.put(tableNameKey, this.tableName);
            inParam.put(sessionIdKey, sessionKey);
            inParam.put(sessionObjKey, hexSerializedSession);
            inParam.put(expireTimeKey, expiredTime);
            sqlSession.insert("SessionInfo.insertSession", inParam);
        } catch (Exception e) {
            throw new IllegalStateException("Fail to insert session " + sessionKey, e);
        }
    }

    /**
     * Uses the same encoding and expiry as insertSessionIntoDatabase, so each update moves the
     * expiry forward by the session timeout; failures are only logged as warnings.
     */
    protected void updateSessionIntoDatabase(Session session) {
        String sessionKey = buildSessionKey(session.getId());
        byte[] serializedSession = SerializationUtils.serialize((Serializable) session);
        String hexSerializedSession = Base64.getEncoder().encodeToString(serializedSession);
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Long expiredTime = System.currentTimeMillis() + session.getTimeout();
            Map<String, Object> inParam = new HashMap<>();
            inParam.put(schemaNameKey, this.schemaName);
            inParam.put(tableNameKey, this.tableName);
            inParam.put(sessionIdKey, sessionKey);
            inParam.put(sessionObjKey, hexSerializedSession);
            inParam.put(expireTimeKey, expiredTime);
            sqlSession.insert("SessionInfo.updateSession", inParam);
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Passes the current time in ms, the same unit as the stored expiry, to deleteSessionTimeout.
     * The catch stops an exception from escaping the TimerTask, since that would cancel the timer
     * and end all later purges.
     */
    protected void deleteTimeoutSession() {
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inParam = new HashMap<>();
            Long currentTime = System.currentTimeMillis();
            inParam.put(schemaNameKey, this.schemaName);
            inParam.put(tableNameKey, this.tableName);
            inParam.put("currentTime", currentTime);
            sqlSession.delete("SessionInfo.deleteSessionTimeout", inParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildSessionKey(Serializable sessionId) {
        return sessionKeyPrefix + sessionId;
    }

    /**
     * Lists all schemas and compares each schema_name case-insensitively; an empty list or any
     * error counts as missing, which makes the constructor try to create the schema.
     */
    private boolean schemaExists(String schemaName) {
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inParam = new HashMap<>();
            List<Object> result = sqlSession.selectList("SessionInfo.selectSchemas");
            if (result != null && !result.isEmpty()) {
                for (Object object : result) {
                    if (object instanceof Map) {
                        Object value = ((Map<?, ?>) object).get("schema_name");
                        if (schemaName.equalsIgnoreCase((String) value)) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The table counts as present when the count query runs without throwing; any exception, such
     * as a missing table, returns false.
     */
    private boolean tableExists(String tableName) {
        try {
            SqlSession sqlSession = DatabaseContextForPGSessionManager.getInstance().getSqlSession(this.poolInfo);
            Map<String, Object> inParam = new HashMap<>();
            inParam.put(schemaNameKey, this.schemaName);
            inParam.put(tableNameKey, tableName);
            sqlSession.selectOne("SessionInfo.selectCount", inParam);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Destroys the pool registered for poolInfo and cancels the purge timer.
     */
    public void dispose() {
        DatabaseContextForPGSessionManager.getInstance().destroyAndRemove(this.poolInfo);
        if (deleteTimer != null) {
            deleteTimer.cancel();
        }
    }
}
