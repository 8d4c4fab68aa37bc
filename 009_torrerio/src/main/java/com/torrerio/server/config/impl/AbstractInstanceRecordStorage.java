/*
 * Keeps per-instance records (component name, component-set flag, create and modify times, labels)
 * in one database table through a MyBatis SqlSession. The constructor calls init(), which obtains
 * the session for the given storage info, defaults the schema to "public", checks the configured
 * names and creates the schema and table when missing. Every data method holds the shared
 * ReentrantLock, requires a session, and runs a named mapped statement with schemaName and
 * tableName plus its own fields. Write methods turn any failure into SQLException; the select
 * methods log failures and return what they have. dispose() releases the database context for this
 * storage info.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.common.DatabaseContextManager;
import com.torrerio.server.config.InstanceRecordStorage;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

/**
 * 提供操作实例记录表的实现
 * 实现 {@link InstanceRecordStorage}
 */
public class AbstractInstanceRecordStorage implements InstanceRecordStorage, Disposable {

    protected static final ResourceManager message = new ResourceManager("resource.serverConfig");
    protected static final LocLogger locLogger = LogUtil.getLocLogger(AbstractInstanceRecordStorage.class, message);
    // 实例信息记录表名称
    private static String instanceRecordTableName = "tableName_instanceRecord";

    private final ServiceStorageInfo serviceStorageInfo;
    /**
     * Set only when a non-null session is obtained, so a later init() call retries when the first
     * lookup returned null.
     */
    private boolean sessionInitialized = false;
    // 用于实例表的增删改查一致性操作加锁
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * Stays null when DatabaseContextManager gives no session; every data method then fails in
     * checkSessionAvailable.
     */
    protected SqlSession sqlSession;

    public AbstractInstanceRecordStorage(ServiceStorageInfo serviceStorageInfo) throws SQLException {
        this.serviceStorageInfo = serviceStorageInfo;
        // An IllegalArgumentException from the name check in initSchemaAndTable also escapes the
        // constructor, unwrapped.
        init();
    }

    /**
     * 初始化实例记录表
     *
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public void init() throws SQLException {
        // The session is looked up only once; repeated init() calls keep the existing one.
        if (!sessionInitialized && sqlSession == null) {
            sqlSession = DatabaseContextManager.getInstance().getSqlSession(serviceStorageInfo);
            if (sqlSession != null) {
                sessionInitialized = true;
            }
        }
        // Blank or null schema names become "public"; this writes back into the shared
        // ServiceStorageInfo.
        serviceStorageInfo.schemaName = StringUtils.isBlank(serviceStorageInfo.schemaName) ?
                "public" : serviceStorageInfo.schemaName;
        // Runs on every init() call, but each creation step first checks whether the object
        // already exists.
        initSchemaAndTable(serviceStorageInfo);
    }

    /**
     * 向实例记录表中插入一行新的实例记录
     *
     * @param instanceName   实例名称
     * @param componentName  组件名称
     * @param isComponentSet 是否使用组件集
     * @param createTime     创建时间
     * @param modifyTime     修改时间
     * @param labels         实例标签
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public void add(String instanceName, String componentName, Boolean isComponentSet, String createTime, String modifyTime, String labels) throws SQLException {
        try {
            // The lock is reentrant, which matters because update and updateLabel call add while
            // already holding it.
            this.lock.lock();
            // Without a session this throws, and the catch below rethrows it as SQLException.
            this.checkSessionAvailable();
            // Each statement receives the schema and table names as parameters, along with the
            // record fields.
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            parameterValue.put("instanceName", instanceName);
            parameterValue.put("componentName", componentName);
            parameterValue.put("isComponentSet", isComponentSet);
            parameterValue.put("createTime", createTime);
            parameterValue.put("modifyTime", modifyTime);
            parameterValue.put("labels", labels);
            // Errors, including constraint failures, are logged and rethrown as SQLException.
            this.sqlSession.insert("Service.insertInstanceRecord", parameterValue);
        } catch (Exception e) {
            // Anything thrown, including the session check, reaches the caller as SQLException
            // after a warning.
            locLogger.warn(e.getMessage());
            throw new SQLException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新实例记录表中的一行已有的实例记录信息
     *
     * @param instanceName   实例名称
     * @param componentName  组件名称
     * @param isComponentSet 是否使用组件集
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public void update(String instanceName, String componentName, Boolean isComponentSet) throws SQLException {
        try {
            // Same lock as add; the nested add call inside re-acquires it instead of blocking.
            this.lock.lock();
            this.checkSessionAvailable();
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            parameterValue.put("instanceName", instanceName);
            parameterValue.put("componentName", componentName);
            parameterValue.put("isComponentSet", isComponentSet);
            // The modify time is now on the local clock, formatted with the pattern yyyy-MM-dd
            // HH:mm:ss.
            parameterValue.put("modifyTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            int result = this.sqlSession.update("Service.updateInstanceRecord", parameterValue);
            // Zero updated rows means no record matched, so one is inserted with a null create
            // time, the same modify time and no labels.
            if (result == 0) {
                add(instanceName, componentName, isComponentSet, null, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), null);
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            locLogger.warn(e.getMessage());
            throw new SQLException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 删除实例记录表中的一行已有的实例记录信息
     *
     * @param componentName  组件名称
     * @param isComponentSet 是否使用组件集
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public void remove(String componentName, Boolean isComponentSet) throws SQLException {
        try {
            this.lock.lock();
            this.checkSessionAvailable();
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            parameterValue.put("componentName", componentName);
            parameterValue.put("isComponentSet", isComponentSet);
            // The delete matches on component name and the component-set flag; the instance name
            // is not used.
            this.sqlSession.delete("Service.deleteInstanceRecord", parameterValue);
        } catch (Exception e) {
            locLogger.warn(e.getMessage());
            throw new SQLException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据实例名称在实例记录表中查询这对名称对应的实例信息
     *
     * @param instanceName 实例名称
     * @return 依次为 createtime，modifytime，labels，isComponentSet 的值
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public String[] select(String instanceName) throws SQLException {
        // Slots are createtime, modifytime, labels and isComponentSet; they all stay null when no
        // row matches.
        String[] result = {null, null, null, null};
        try {
            this.lock.lock();
            this.checkSessionAvailable();
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            parameterValue.put("instanceName", instanceName);
            Map temp = (Map) this.sqlSession.selectOne("Service.selectInstanceRecord", parameterValue);
            if (temp == null || temp.size() == 0) {
                return result;
            }
            result[0] = (String) temp.get("createtime");
            result[1] = (String) temp.get("modifytime");
            result[2] = (String) temp.get("labels");
            result[3] = (String) temp.get("isComponentSet");
        } catch (Exception e) {
            locLogger.warn(e.getMessage());
            locLogger.debug(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 在实例记录表中查询所有实例的信息
     *
     * @return 所有实例的信息，以实例名称为 key，value 依次为 createtime，modifytime，labels，isComponentSet 的值
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public ConcurrentHashMap<String, String[]> selectAll() throws SQLException{
        ConcurrentHashMap<String, String[]> result = new ConcurrentHashMap<>();
        try {
            this.lock.lock();
            this.checkSessionAvailable();
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            List temp = this.sqlSession.selectList("Service.selectAllInstanceRecord", parameterValue);
            // Each row becomes one entry keyed by its instancename column, with the same four-slot
            // layout as select.
            for (int i = 0; i < temp.size(); i++) {
                Map values = (Map) temp.get(i);
                String[] tem = {(String) values.get("createtime"), (String) values.get("modifytime"),
                        (String) values.get("labels"), (String) values.get("isComponentSet")};
                // ConcurrentHashMap rejects a null key, so a row with no instancename throws here;
                // the catch below logs it and the map built so far is returned.
                result.put((String) values.get("instancename"), tem);
            }
        } catch (Exception e) {
            locLogger.warn(e.getMessage());
            locLogger.debug(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 释放该存储信息对应的数据库上下文
     */
    @Override
    public void dispose() {
        // Releases the context registered for this storage info; the instance should not be used
        // afterwards.
        DatabaseContextManager.getInstance().destroyAndRemove(this.serviceStorageInfo);
    }

    /**
     * 更新实例记录表中一行记录的实例标签
     *
     * @param labels         实例标签
     * @param instanceName   实例名称
     * @param componentName  组件名称
     * @param isComponentSet 是否使用组件集
     * @throws SQLException 引发的 SQL 异常
     */
    @Override
    public void updateLabel(String labels, String instanceName, String componentName, Boolean isComponentSet) throws SQLException {
        try {
            this.lock.lock();
            this.checkSessionAvailable();
            Map<String, Object> parameterValue = new HashMap<>();
            parameterValue.put("schemaName", this.serviceStorageInfo.schemaName);
            parameterValue.put("tableName", instanceRecordTableName);
            parameterValue.put("labels", labels);
            parameterValue.put("instanceName", instanceName);
            parameterValue.put("componentName", componentName);
            parameterValue.put("isComponentSet", isComponentSet);
            // Only the labels column is written; the time columns are left alone.
            int result = this.sqlSession.update("Service.updateInstanceRecordLabel", parameterValue);
            // With no matching row, the record is inserted with these labels and null create and
            // modify times.
            if (result == 0) {
                add(instanceName, componentName, isComponentSet, null, null, labels);
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            locLogger.warn(e.getMessage());
            throw new SQLException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 是否支持创建 schema
     */
    protected boolean isSchemaSupported() {
        // The base class returns false, so initSchemaAndTable never creates a schema unless a
        // subclass overrides this.
        return false;
    }

    private void initSchemaAndTable(ServiceStorageInfo serviceStorageInfo) {
        // All four configured names must pass Tool.containsSqlInjection before any statement uses
        // them; a single match aborts init with IllegalArgumentException.
        boolean isParamSafe = !(Tool.containsSqlInjection(serviceStorageInfo.schemaName)
                || Tool.containsSqlInjection(serviceStorageInfo.metaTableName)
                || Tool.containsSqlInjection(serviceStorageInfo.tableName)
                || Tool.containsSqlInjection(serviceStorageInfo.eventLogTableName));
        if (!isParamSafe) {
            throw new IllegalArgumentException(" parameter containsSqlInjection ");
        }
        // Schema creation also needs an open session and a schema that does not yet exist.
        if (this.sqlSession != null && this.isSchemaSupported() && !this.schemaExists(serviceStorageInfo.schemaName)) {
            Map<String, Object> createSchema = new HashMap<String, Object>();
            createSchema.put("schemaName", serviceStorageInfo.schemaName);
            try {
                this.sqlSession.update("Service.createSchema", createSchema);
            } catch (Exception e) {
                e.printStackTrace();
            }

            locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_SCHEMA_SUCCESS, new Object[]{serviceStorageInfo.schemaName}));
        }

        // 建表
        if (this.sqlSession != null && !this.tableExists(serviceStorageInfo.schemaName, instanceRecordTableName)) {
            // A failed table creation is logged as a warning and does not stop construction; later
            // statements then fail against the missing table.
            try {
                Map<String, Object> createSchema = new HashMap<String, Object>();
                createSchema.put("schemaName", serviceStorageInfo.schemaName);
                createSchema.put("tableName", instanceRecordTableName);
                this.sqlSession.update("Service.createTableInstanceRecord", createSchema);
                locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_SUCCESS, new Object[]{serviceStorageInfo.tableName}));
            } catch (Exception e) {
                locLogger.warn(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_FAIL, new Object[]{serviceStorageInfo.tableName, e.getMessage()}));
            }
        }
    }

    private boolean tableExists(String schemaName, String tableName) {
        // Delegates the existence check to SQLConfigWriter using this storage's session.
        return SQLConfigWriter.isServicesTableExisted(schemaName, tableName, this.sqlSession);
    }

    private boolean schemaExists(String schemaName) {
        // Same delegation for the schema check.
        return SQLConfigWriter.isSchemaNameExisted(schemaName, this.sqlSession);
    }

    /**
     * Callers catch this exception and log it as a warning; the write methods rethrow it as
     * SQLException.
     */
    private void checkSessionAvailable() {
        // A null session means init() never obtained one from DatabaseContextManager.
        if (this.sqlSession == null) {
            throw new IllegalArgumentException(message.getMessage(ServerConfigResource.SQLConfigWriter_NOT_SUPPORTE_OPERATION, new Object[0]));
        }
    }
}
