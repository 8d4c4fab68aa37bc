/*
 * Stores service settings (providers, provider sets, components, component sets and interfaces) as
 * rows in database tables through a MyBatis SqlSession and a SQLConfigWriteProcesser, and hands
 * every other configuration section to an inner ConfigWriter. The constructor fills default schema
 * and table names and then calls initStorage, which gets the session and processor, rejects table
 * or schema names flagged as SQL injection, and creates any missing schema, tables and meta rows.
 * Each database write follows the same path: take the shared lock, require availability, build a
 * parameter map, write with retries, and notify the local listeners on success. The ReentrantLock
 * makes database writes from different threads run one at a time. The isAvailable flag and the
 * sqlSession together decide whether those writes may run at all.
 */
package com.torrerio.server.config.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.common.DatabaseContextManager;
import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalGroupSetting;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalServiceSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.IportalShareSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceType;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * 数据库持久化配置
 *
 */
public abstract class SQLConfigWriter implements ConfigWriter, Disposable {
    /**
     * Resource bundle that supplies the localized log and error texts used throughout the class.
     */
    protected static final ResourceManager message = new ResourceManager("resource.serverConfig");
    /**
     * Logger that formats its messages from the resource bundle above.
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(SQLConfigWriter.class, message);
    /**
     * Session used by initStorage and the existence probes. It is injected by setSqlSession, or
     * obtained from DatabaseContextManager when still null at initStorage. Subclasses can reach it
     * directly.
     */
    protected SqlSession sqlSession;
    /**
     * Holds the schema, services table, meta table and event log table names. Every database write
     * reads these names, and dispose uses the same object as its context key.
     */
    private ServiceStorageInfo serviceStorageInfo;
    /**
     * Receives every non-service configuration call. It is never null after the public
     * constructor, because a null argument is replaced with NoneConfigWriterImpl.
     */
    private ConfigWriter configWriter;
    /**
     * Passed to each listener in notifyConfigListeners. The provider add and update paths also
     * read its security setting to decide whether to encrypt.
     */
    private Config config;
    /**
     * Holds only the non-null listeners given to addListener. They are notified after each
     * successful database write or meta row insert made by this class.
     */
    private List<ConfigListener> configListeners = new ArrayList<>();
    /**
     * Held across a whole database write, including every retry sleep in writeWithRetry, so a slow
     * or failing database blocks all other service writes.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set by initStorage (true once a session exists) and checked by checkAvailable. Unit tests
     * can flip it through setAvailable.
     */
    protected boolean isAvailable = false;
    /**
     * Seconds to wait between write attempts. writeWithRetry treats zero or negative values as 20.
     */
    private int connectionCheckInterval = 20;
    /**
     * Runs the actual insert, update and delete statements. initStorage obtains it together with
     * the session.
     */
    private SQLConfigWriteProcesser sqlConfigWriteProcesser;

    /**
     * Preconditions: storageInfo must be non-null because its fields are read directly. The
     * constructor may throw IllegalArgumentException for a wrong writer type or for table or
     * schema names flagged as injection.
     */
    public SQLConfigWriter(ConfigWriter configWriter, ServiceStorageInfo storageInfo, SQLConfigImpl config) {
        // A null writer becomes NoneConfigWriterImpl, so the delegating methods below can call
        // configWriter without null checks.
        if (configWriter == null) {
            this.configWriter = new NoneConfigWriterImpl();
        } else {
            // Any non-null writer that is not an XMLConfigWriter is rejected, so only XML-backed
            // or no-op delegation is possible.
            if (!(configWriter instanceof XMLConfigWriter)) {
                throw new IllegalArgumentException("Constructor parameter illegal, config's class type is not XMLConfigWriter.class");
            }
            this.configWriter = configWriter;
        }
        // The config parameter is declared as SQLConfigImpl but stored as Config. It is later
        // handed to listeners and consulted for the security setting.
        this.config = config;
        // Works on a new ServiceStorageInfo built from the argument, so the defaults filled in
        // below go onto this instance and not onto the caller's storageInfo.
        this.serviceStorageInfo = new ServiceStorageInfo(storageInfo);
        // Blank means null, empty or whitespace only, so a tableName of "  " also falls back to
        // "iserver_v1_services". The next three lines apply the same rule to their own names.
        this.serviceStorageInfo.tableName = StringUtils.isBlank(storageInfo.tableName) ? "iserver_v1_services" : storageInfo.tableName;
        this.serviceStorageInfo.metaTableName = StringUtils.isBlank(storageInfo.metaTableName) ? "iserver_v1_metaInfos" : storageInfo.metaTableName;
        this.serviceStorageInfo.eventLogTableName = StringUtils.isBlank(storageInfo.eventLogTableName) ? "iserver_v1_events" : storageInfo.eventLogTableName;
        // The "public" schema default only matters to subclasses whose isSchemaSupported returns
        // true. All four names still go through the injection check in initStorage.
        this.serviceStorageInfo.schemaName = StringUtils.isBlank(storageInfo.schemaName) ? "public" : storageInfo.schemaName;
        // Runs last so that table creation and the injection check see the final, defaulted names.
        initStorage(this.serviceStorageInfo);
    }

    /**
     * Leaves the session, processor, names and config null. Tests must inject them through the
     * setters before calling any write method.
     */
    @VisibleForTesting
    SQLConfigWriter() {
        // 用于单元测试
    }

    /**
     * Injecting a session before initStorage runs stops initStorage from fetching its own session
     * and processor from DatabaseContextManager.
     */
    public void setSqlSession(SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    /**
     * Must be set together with setSqlSession when the no-argument constructor is used; otherwise
     * writeWithRetry has no processor to call.
     */
    public void setSqlConfigWriteProcesser(SQLConfigWriteProcesser sqlConfigWriteProcesser) {
        this.sqlConfigWriteProcesser = sqlConfigWriteProcesser;
    }

    /**
     * The value is in seconds and is multiplied by 1000 for Thread.sleep in writeWithRetry. Zero
     * or negative values fall back to 20.
     */
    public void setCheckServiceStorageConnectionInterval(int connectionInterval) {
        this.connectionCheckInterval = connectionInterval;
    }

    /**
     * Builds the column-value map for one service row. It holds type, name, enabled, the JSON
     * setting, a timestamp and an empty extend value. Callers then add schemaName, tableName and,
     * for updates, originName.
     */
    protected Map<String, String> getSettingStorageMap(Object setting, ServiceType serviceType) {
        // WriteClassName makes fastjson embed the concrete class name in the JSON, so the stored
        // setting can be read back as its original subtype.
        String settingContent = JSON.toJSONString(setting, SerializerFeature.WriteClassName);
        // Plain HashMap with String values only. Every value, including enabled, is stored as
        // text.
        Map<String, String> map = new HashMap<String, String>();

        // The cast in each branch must match serviceType; a mismatch throws ClassCastException,
        // which the public callers catch and turn into false.
        switch (serviceType) {
            case Provider:
                ProviderSetting providerSetting = (ProviderSetting) setting;
                map.put("type", ServiceType.Provider.name());
                map.put("name", providerSetting.name);
                map.put("enabled", String.valueOf(providerSetting.enabled));
                break;
            case ProviderSet:
                ProviderSettingSet providerSettingSet = (ProviderSettingSet) setting;
                map.put("type", ServiceType.ProviderSet.name());
                map.put("name", providerSettingSet.name);
                // Set-type rows and interface rows always store enabled as the text "true", since
                // these setting types carry no enabled flag here.
                map.put("enabled", "true"); // ProivderSet 没有 enabled
                break;
            case Component:
                ComponentSetting componentSetting = (ComponentSetting) setting;
                map.put("type", ServiceType.Component.name());
                map.put("name", componentSetting.name);
                map.put("enabled", String.valueOf(componentSetting.enabled));
                break;
            case ComponentSet:
                ComponentSettingSet componentSettingSet = (ComponentSettingSet) setting;
                map.put("type", ServiceType.ComponentSet.name());
                map.put("name", componentSettingSet.name);
                map.put("enabled", "true"); // ComponentSet 没有enabled
                break;
            case Interface:
                InterfaceSetting interfaceSetting = (InterfaceSetting) setting;
                map.put("type", ServiceType.Interface.name());
                map.put("name", interfaceSetting.name);
                map.put("enabled", "true"); // Interface 没有 enabled
                break;
            // Any other ServiceType leaves out type, name and enabled, so the row would carry only
            // setting, timestamp and extend.
            default:
                break;
        }
        // Serialized before the switch and added afterwards; the order has no effect on the map,
        // since keys do not overlap.
        map.put("setting", settingContent);
        Date date = new Date();
        // A new SimpleDateFormat is made per call, which avoids sharing one non-thread-safe
        // formatter. The time is rendered in the JVM's default time zone with second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = sdf.format(date);
        map.put("timestamp", timestamp);
        // The extend column is always written as an empty string by this class.
        map.put("extend", "");

        return map;
    }

    /**
     * Base value false skips schema creation in initStorage. A subclass returns true when its
     * database supports schemas, and then a missing schema is created.
     */
    protected boolean isSchemaSupported() {
        return false;
    }

    /**
     * Prepares storage in this order: session and processor, availability flag, name check,
     * optional schema, meta table and meta rows, services table, event log table. Only the name
     * check throws; table creation failures are only logged.
     */
    private void initStorage(ServiceStorageInfo info) {
        // Only when no session was injected: fetch the session and the processor bean for this
        // storage info, then hand the processor the same session and the event log table name.
        if (this.sqlSession == null) {
            this.sqlSession = DatabaseContextManager.getInstance().getSqlSession(info);
            // The processor comes from the same DatabaseContextManager context as the session, so
            // both target the same database.
            this.sqlConfigWriteProcesser = (SQLConfigWriteProcesser) DatabaseContextManager.getInstance().getBean(info, "sQLConfigWriteProcesser");
            this.sqlConfigWriteProcesser.setSession(this.sqlSession);
            this.sqlConfigWriteProcesser.setEventLogTableName(info.eventLogTableName);
        }
        // A null session from the manager leaves the writer unavailable without an exception.
        // Every later service write then fails in checkAvailable and returns false.
        if (this.sqlSession == null) {
            this.isAvailable = false;
            return;
        }

        // Availability is set before the name check. If the check throws, the constructor fails
        // and the object is never handed out.
        this.isAvailable = true;
        // All four names are checked, and any single flagged name aborts initialization before a
        // schema or table statement is issued.
        if (Tool.containsSqlInjection(info.schemaName) || Tool.containsSqlInjection(info.metaTableName)
                || Tool.containsSqlInjection(info.tableName) || Tool.containsSqlInjection(info.eventLogTableName)) {
            throw new IllegalArgumentException(" parameter containsSqlInjection ");
        }
        // schema 不存在则创建

        if (this.isSchemaSupported()) {
            // A failed schema lookup counts as "absent", so createSchema is attempted. Any error
            // it raises is not caught here and aborts initialization.
            if (!schemaExists(info.schemaName)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("schemaName", info.schemaName);
                // update is used for DDL statements as well; the map supplies only the schema
                // name.
                this.sqlSession.update("Service.createSchema", map);
                locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_SCHEMA_SUCCESS,
                        info.schemaName));
            }
        }
        // For a new meta table the two meta rows are inserted straight after creation, so a fresh
        // database always gets both rows in the same initialization.
        if (!metaTableExists(info.schemaName, info.metaTableName)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("schemaName", info.schemaName);
            map.put("metaTableName", info.metaTableName);
            // Errors from this create are not caught here, unlike the services and event log table
            // creation below.
            this.sqlSession.update("Service.createTableMetaInfos", map);
            locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_SUCCESS,
                    info.metaTableName));
            // Inserts both the spaceversion row and the services.table.name row, and notifies
            // listeners for each row that goes in.
            updateMetaInfos(info);
        } else {
            // Existing meta table: look for a row whose value equals the services table name; the
            // lookup key is named metavalue.
            Map<String, String> map = new HashMap<String, String>();
            map.put("metaTableName", info.metaTableName);
            map.put("metavalue", info.tableName);
            map.put("schemaName", info.schemaName);
            // selectOne returns null when no row matches and throws if more than one row matches.
            // That exception is not caught here.
            Map<String, String> mapResult = this.sqlSession.selectOne("Service.selectMetaInfo", map);
            // No matching row means this services table is not yet registered, so both meta rows
            // are inserted. This happens even though the spaceversion row may already exist.
            if (mapResult == null) {
                updateMetaInfos(info);
            }
        }
        // Probes with a count query; if the table is absent, creation is attempted.
        if (!servicesTableExists(info.schemaName, info.tableName)) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("schemaName", info.schemaName);
                map.put("tableName", info.tableName);
                this.sqlSession.update("Service.createTableServiceSettings", map);
                locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_SUCCESS,
                        info.tableName));
            } catch (Exception e) {
                // A failed create is only logged. initStorage continues and isAvailable stays
                // true, so later writes fail per call instead.
                locLogger.warn(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_FAIL,
                        info.tableName, e.getMessage()));
            }
        }
        // The event log table is probed with the same services count statement, only with the
        // event log table name in the map.
        if (!servicesTableExists(info.schemaName, info.eventLogTableName)) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("schemaName", info.schemaName);
                map.put("tableName", info.eventLogTableName);
                this.sqlSession.update("Service.createTableEventLog", map);
                locLogger.info(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_SUCCESS,
                        info.eventLogTableName));
            } catch (Exception e) {
                // Same handling as the services table: a failure is logged as a warning and
                // initialization goes on.
                locLogger.warn(message.getMessage(ServerConfigResource.SQLConfigWriter_CREATE_TABLE_FAIL,
                        info.eventLogTableName, e.getMessage()));
            }
        }
    }

    /**
     * Inserts two key-value rows into the meta table. Both share one try block, so an exception on
     * the first insert skips the second. Any exception is logged, never rethrown.
     */
    protected void updateMetaInfos(ServiceStorageInfo info) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("schemaName", info.schemaName);
            map.put("metaTableName", info.metaTableName);
            map.put("metakey", "spaceversion");

            // A blank version falls back to "1.0"; for example, a null info.version stores the row
            // (spaceversion, 1.0).
            String version = StringUtils.isBlank(info.version) ? "1.0" : info.version;
            map.put("metavalue", version);
            // Success is judged by exactly one affected row. Any other count is logged at debug
            // level with no notification.
            int i = this.sqlSession.insert("Service.insertMetaInfo", map);
            if (i == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_INSERT_VALUES_SUCCESS,
                        ("(spaceversion, " + version) + ")", info.metaTableName));
                // Listeners are notified once per inserted row, so a full run notifies them twice.
                notifyConfigListeners();
            } else {
                locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_INSERT_VALUES_FAIL,
                        ("(spaceversion, " + version) + ")", info.metaTableName));
            }
            // The second row records which services table this meta table belongs to. initStorage
            // later looks up this row by its value.
            String tableName = info.tableName;
            map = new HashMap<String, String>();
            map.put("schemaName", info.schemaName);
            map.put("metaTableName", info.metaTableName);
            map.put("metakey", "services.table.name");
            map.put("metavalue", tableName);

            // A non-1 count for this row is logged at warning level, unlike the debug level used
            // for the version row.
            int j = this.sqlSession.insert("Service.insertMetaInfo", map);
            if (j == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_INSERT_VALUES_SUCCESS,
                        ("(services.table.name, " + tableName) + ")", info.metaTableName));
                notifyConfigListeners();
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.SQLConfigWriter_INSERT_VALUES_FAIL,
                        ("(services.table.name, " + tableName) + ")", info.metaTableName));
            }
        } catch (Exception e) {
            // The message names both keys because the exception may have come from either insert.
            locLogger.warn(message.getMessage(ServerConfigResource.SQLConfigWriter_INSERT_VALUES_FAIL_AND_REASON,
                    "(spaceversion, services.table.name)", info.metaTableName, e.getMessage()));
        }
    }

    /**
     *
     * @param schemaName:schema名
     * @param metaTableName：metaTable名
     * @return
     */
    private boolean metaTableExists(String schemaName, String metaTableName) {
        // Existence is inferred from whether the count query throws; its result is ignored. Any
        // error, including a lost connection, is therefore read as "table absent" and leads to a
        // create attempt.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("schemaName", schemaName);
            map.put("metaTableName", metaTableName);
            this.sqlSession.selectOne("Service.selectMetaInfosCount", map);
        } catch (Exception e) {
            locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_TABLE_NOT_EXISTED, metaTableName));
            return false;
        }
        return true;
    }

    /**
     *
     * @param schemaName:schema名
     * @param tableName：table名
     * @return
     */
    private boolean servicesTableExists(String schemaName, String tableName) {
        // Delegates to the static probe with this writer's own session.
        return isServicesTableExisted(schemaName, tableName, this.sqlSession);
    }

    /**
     *
     * @param schemaName:schema名
     * @param tableName：table名
     * @param sqlSession：SqlSession
     * @return
     */
    public static boolean isServicesTableExisted(String schemaName, String tableName, SqlSession sqlSession) {
        // Public and static so that code outside this class can run the same probe with any
        // session. It returns false on any exception from the count query, and true otherwise.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("schemaName", schemaName);
            map.put("tableName", tableName);
            sqlSession.selectOne("Service.selectServiceSettingCount", map);
        } catch (Exception e) {
            locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_TABLE_NOT_EXISTED, tableName));
            return false;
        }
        return true;
    }

    /**
     *
     * @param schemaName:schema名
     * @return
     */

    private boolean schemaExists(String schemaName) {
        // Delegates to the static schema lookup with this writer's own session.
        return isSchemaNameExisted(schemaName, this.sqlSession);
    }

    /**
     *
     * @param schemaName:schema名
     * @param sqlSession：SqlSession
     * @return
     */

    public static boolean isSchemaNameExisted(String schemaName, SqlSession sqlSession) {
        // Lists every schema and compares each row's schema_name value case-insensitively, so
        // "PUBLIC" matches a row holding "public".
        try {
            Map<String, String> map = new HashMap<String, String>();
            List<Map<String, Object>> rse = sqlSession.selectList("Service.selectSchemas");
            // A null or empty result returns false without iterating.
            if (rse != null && !rse.isEmpty()) {
                for (Object mapObj : rse) {
                    // Rows that are not maps are skipped rather than failing the lookup.
                    if (mapObj instanceof Map) {
                        // A null schemaName, or a schema_name value that is not a String, throws
                        // inside the try; that is caught and returns false.
                        if (schemaName.equalsIgnoreCase((String) ((Map) mapObj).get("schema_name"))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure of the lookup is logged and answered as "schema absent".
            locLogger.debug(message.getMessage(ServerConfigResource.SQLConfigWriter_TABLE_NOT_EXISTED, schemaName));
            return false;
        }
        return false;
    }

    /**
     * Deletes the row identified by type ProviderSet and the given name. It returns true only when
     * writeWithRetry reports success. Unavailability, retry exhaustion or interruption all return
     * false.
     */
    @Override
    public boolean removeProviderSettingSet(String name) {
        try {
            // The lock is taken inside the try, and the finally block always unlocks it. That is
            // balanced only because lock() returns normally here.
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTING, name));
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", ServiceType.ProviderSet.name());
            map.put("name", name);
            map.put("tableName", serviceStorageInfo.tableName);
            map.put("schemaName", serviceStorageInfo.schemaName);
            // Up to three attempts with the configured pause between them, all while the lock is
            // held.
            int errorCode = writeWithRetry(map, name, 3, ServerConfigResource.REMOVE_PROVIDERSETTINGSET_FAIL, "delete");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTINGSET_SUCCESS, name));
                // Listeners run while the lock is still held, so a listener that starts another
                // service write on a different thread will wait until this method returns.
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTINGSET_FAIL, name));
                return false;
            }

        } catch (Exception e) {
            // Reached for checkAvailable failures and for exceptions thrown from writeWithRetry,
            // such as an InterruptedException during a retry sleep.
            locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTINGSET_FAIL, name,
                    e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Inserts a new component row. The component must be non-null, because its name is read for
     * logging before the map is built, and again in the catch block.
     */
    @Override
    public boolean addComponentSetting(ComponentSetting component) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING, component.name));
            // The map carries type Component and the component's own enabled flag.
            Map<String, String> map = getSettingStorageMap(component, ServiceType.Component);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            // Returns 1 on the first successful attempt, or -1 after three failures.
            int errorCode = writeWithRetry(map, component.name, 3,
                    ServerConfigResource.PERSISTENCE_COMPONENTSETTING_FAIL, "insert");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING_SUCCESS,
                        component.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING_FAIL,
                        component.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING_FAIL,
                    component.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Inserts a provider row. When a security setting and a token key both exist, the row holds an
     * encrypted copy and the caller's object is not passed to the encryption. Encryption runs
     * before the lock is taken, so slow key access does not block other writers.
     */
    @Override
    public boolean addProviderSetting(ProviderSetting provider) {
        boolean locked = false;
        try {
            ProviderSetting tempProvider = provider;
            // The config field is dereferenced without a null check on this path, while
            // updateProviderSetting checks it first.
            if (tempProvider != null && (config.getSecuritySetting() != null)) {
                javax.crypto.spec.SecretKeySpec tokenKey = EncryptionManager.getInstance().getTokenKey();
                if (tokenKey != null) {
                    // copy() is called before encryptOrDecrypt, so the encryption works on the
                    // copy and not on the provider object the caller still holds.
                    tempProvider = tempProvider.copy();
                    tempProvider = EncryptAndDecryptUtil.encryptOrDecrypt(tempProvider, tokenKey, false);
                }
            }

            this.lock.lock();
            // Set right after lock() succeeds, so the finally block unlocks only a lock that this
            // call actually acquired.
            locked = true;
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING, tempProvider.name));
            // Built from tempProvider, so the stored JSON is the encrypted form whenever a token
            // key was present.
            Map<String, String> map = getSettingStorageMap(tempProvider, ServiceType.Provider);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, tempProvider.name, 3, ServerConfigResource.PERSISTENCE_PROVIDERSETTING_FAIL, "insert");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING_SUCCESS,
                        tempProvider.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING_FAIL,
                        tempProvider.name));
                return false;
            }

        } catch (Exception e) {
            // Logs provider.name, the caller's original name, because tempProvider is not in scope
            // in the catch block.
            locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING_FAIL,
                    provider.name, e.getMessage()));
            return false;
        } finally {
            if (locked) {
                this.lock.unlock();
            }
        }

    }


    /**
     * Calls the processor until one attempt succeeds or retryNum reaches zero, sleeping before
     * each retry. Example: retryNum 3 with an interval of 20 gives at most three attempts and 60
     * seconds of sleep, because it also sleeps after the final failure. It returns 1 on success
     * and -1 otherwise.
     */
    private int writeWithRetry(Map<String, String> map, String providerName, int retryNum,
                               ServerConfigResource persistence, String opertaionType) throws Exception {
        int secondsNum = connectionCheckInterval;
        // Zero or negative intervals, for example from
        // setCheckServiceStorageConnectionInterval(0), become 20 seconds.
        if (secondsNum <= 0) {
            secondsNum = 20;
        }
        // Stays -1 if every attempt fails, or if retryNum starts at zero or below, in which case
        // no attempt is made.
        int errorCode = -1;
        while (retryNum > 0) {
            try {
                // The operation type is the text "insert", "update" or "delete", chosen by the
                // calling method.
                sqlConfigWriteProcesser.write(opertaionType, map);
                errorCode = 1;
                break;
            } catch (Exception e) {
                // An interrupt during this sleep throws InterruptedException out of the method,
                // and the callers' catch blocks turn it into false.
                Thread.sleep(secondsNum * 1000);
                locLogger.info(message.getMessage(persistence, providerName, e.getMessage()));
                retryNum--;
                // The "start again" message is logged only when another attempt will actually
                // follow.
                if (retryNum > 0) {
                    locLogger.info("start " + opertaionType + providerName + " again");
                }
            }
        }
        return errorCode;
    }

    /**
     * Replaces the row named originalName with the given provider, which may carry a new name. The
     * provider is always copied, and encrypted only when config, its security setting and a token
     * key all exist.
     */
    @Override
    public boolean updateProviderSetting(String originalName, ProviderSetting provider) {
        boolean locked = false;
        try {
            ProviderSetting tempProvider = provider;
            // Copying happens before the config check, so even without encryption the stored
            // object is a copy. A null provider fails here, before the lock is taken.
            tempProvider = tempProvider.copy();
            if (config != null && (config.getSecuritySetting() != null)) {
                javax.crypto.spec.SecretKeySpec tokenKey = EncryptionManager.getInstance().getTokenKey();
                if (tokenKey != null) {
                    tempProvider = EncryptAndDecryptUtil.encryptOrDecrypt(tempProvider, tokenKey, false);
                }
            }
            this.lock.lock();
            locked = true;
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTING, tempProvider.name));
            Map<String, String> map = getSettingStorageMap(tempProvider, ServiceType.Provider);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            // originName tells the update which existing row to replace, while name in the map
            // holds the possibly new name.
            map.put("originName", originalName);
            int errorCode = writeWithRetry(map, tempProvider.name, 3,
                    ServerConfigResource.UPDATE_PROVIDERSETTING_FAIL, "update");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTING_SUCCESS,
                        tempProvider.name));

                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTING_FAIL,
                        tempProvider.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTING_FAIL,
                    provider.name, e.getMessage()));
            return false;
        } finally {
            if (locked) {
                this.lock.unlock();
            }
        }
    }

    /**
     * Deletes the row identified by type Provider and name. The result is true only when
     * writeWithRetry reports success.
     */
    @Override
    public boolean removeProviderSetting(String name) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTING, name));
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", ServiceType.Provider.name());
            map.put("name", name);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            // The failure message key is passed so that each failed attempt is logged with its
            // cause before the retry.
            int errorCode = writeWithRetry(map, name, 3, ServerConfigResource.REMOVE_PROVIDERSETTING_FAIL, "delete");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTING_SUCCESS, name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTING_FAIL, name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_PROVIDERSETTING_FAIL, name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Updates the component row found by the old name. Unlike the provider path, the setting is
     * neither copied nor encrypted.
     */
    @Override
    public boolean updateComponentSetting(String name, ComponentSetting componentSetting) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTING, componentSetting.name));
            Map<String, String> map = getSettingStorageMap(componentSetting, ServiceType.Component);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            // The old name goes into originName, and the new name comes from componentSetting.name
            // through getSettingStorageMap.
            map.put("originName", name);
            int errorCode = writeWithRetry(map, componentSetting.name, 3,
                    ServerConfigResource.UPDATE_COMPONENTSETTING_FAIL, "update");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTING_SUCCESS,
                        componentSetting.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTING_FAIL,
                        componentSetting.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTING_FAIL,
                    componentSetting.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Deletes the row identified by type Component and name, under the shared lock and with the
     * same three-attempt retry.
     */
    @Override
    public boolean removeComponentSetting(String name) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTING, name));
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", ServiceType.Component.name());
            map.put("name", name);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, name, 3, ServerConfigResource.REMOVE_COMPONENTSETTING_FAIL, "delete");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTING_SUCCESS, name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTING_FAIL, name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTING_FAIL, name,
                    e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Inserts a component set row; getSettingStorageMap stores its enabled value as "true".
     */
    @Override
    public boolean addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTINGSET,
                    componentSettingSet.name));
            Map<String, String> map = getSettingStorageMap(componentSettingSet, ServiceType.ComponentSet);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, componentSettingSet.name, 3,
                    ServerConfigResource.PERSISTENCE_COMPONENTSETTINGSET_FAIL, "insert");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTINGSET_SUCCESS,
                        componentSettingSet.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTINGSET_FAIL,
                        componentSettingSet.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTINGSET_FAIL,
                    componentSettingSet.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Updates the component set row located by the old name; name and setting JSON come from the
     * new object.
     */
    @Override
    public boolean updateComponentSettingSet(String name, ComponentSettingSet componentSettingSet) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTINGSET,
                    componentSettingSet.name));
            Map<String, String> map = getSettingStorageMap(componentSettingSet, ServiceType.ComponentSet);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            map.put("originName", name);
            int errorCode = writeWithRetry(map, componentSettingSet.name, 3,
                    ServerConfigResource.UPDATE_COMPONENTSETTINGSET_FAIL, "update");

            if (errorCode == 1) {

                locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTINGSET_SUCCESS,
                        componentSettingSet.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTINGSET_FAIL,
                        componentSettingSet.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_COMPONENTSETTINGSET_FAIL,
                    componentSettingSet.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Deletes the row identified by type ComponentSet and name.
     */
    @Override
    public boolean removeComponentSettingSet(String name) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTINGSET, name));
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", ServiceType.ComponentSet.name());
            map.put("name", name);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, name, 3, ServerConfigResource.REMOVE_COMPONENTSETTINGSET_FAIL, "delete");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTINGSET_SUCCESS, name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTINGSET_FAIL, name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_COMPONENTSETTINGSET_FAIL, name,
                    e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Inserts a provider set row. It is not encrypted, unlike single provider settings.
     */
    @Override
    public boolean addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message
                    .getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTINGSET, providerSettingSet.name));
            Map<String, String> map = getSettingStorageMap(providerSettingSet, ServiceType.ProviderSet);
            // Putting tableName before schemaName here makes no difference, since map order does
            // not affect the write.
            map.put("tableName", this.serviceStorageInfo.tableName);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            int errorCode = writeWithRetry(map, providerSettingSet.name, 3,
                    ServerConfigResource.PERSISTENCE_PROVIDERSETTINGSET_FAIL, "insert");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTINGSET_SUCCESS,
                        providerSettingSet.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTINGSET_FAIL,
                        providerSettingSet.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTINGSET_FAIL,
                    providerSettingSet.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Updates the provider set row found by the old name and notifies listeners only after a
     * successful write.
     */
    @Override
    public boolean updateProviderSettingSet(String name, ProviderSettingSet providerSettingSet) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTINGSET,
                    providerSettingSet.name));
            Map<String, String> map = getSettingStorageMap(providerSettingSet, ServiceType.ProviderSet);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            map.put("originName", name);
            int errorCode = writeWithRetry(map, providerSettingSet.name, 3,
                    ServerConfigResource.UPDATE_PROVIDERSETTINGSET_FAIL, "update");
            if (errorCode == 1) {

                locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSTTINGSET_SUCCESS,
                        providerSettingSet.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTINGSET_FAIL,
                        providerSettingSet.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_PROVIDERSETTINGSET_FAIL,
                    providerSettingSet.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Inserts an interface row; enabled is stored as "true" because interfaces carry no enabled
     * flag here.
     */
    @Override
    public boolean addInterfaceSetting(InterfaceSetting interfaceSetting) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_INTERGACESETTING, interfaceSetting.name));
            Map<String, String> map = getSettingStorageMap(interfaceSetting, ServiceType.Interface);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, interfaceSetting.name, 3,
                    ServerConfigResource.PERSISTENCE_INTERGACESETTING_FAIL, "insert");

            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.PERSISTENCE_INTERGACESETTING_SUCCESS,
                        interfaceSetting.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_INTERGACESETTING_FAIL,
                        interfaceSetting.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.PERSISTENCE_INTERGACESETTING_FAIL,
                    interfaceSetting.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Updates the interface row located by the old name given in originName.
     */
    @Override
    public boolean updateInterfaceSetting(String name, InterfaceSetting interfaceSetting) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_INTERGACESETTING, interfaceSetting.name));
            Map<String, String> map = getSettingStorageMap(interfaceSetting, ServiceType.Interface);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            map.put("originName", name);
            int errorCode = writeWithRetry(map, interfaceSetting.name, 3,
                    ServerConfigResource.UPDATE_INTERGACESETTING_FAIL, "update");

            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.UPDATE_INTERGACESETTING_SUCCESS,
                        interfaceSetting.name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_INTERGACESETTING_FAIL,
                        interfaceSetting.name));
                return false;
            }

        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.UPDATE_INTERGACESETTING_FAIL,
                    interfaceSetting.name, e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Deletes the row identified by type Interface and name; the processor receives the type,
     * name, schema and table keys.
     */
    @Override
    public boolean removeInterfaceSetting(String name) {
        try {
            this.lock.lock();
            checkAvailable();
            locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_INTERGACESETTING, name));
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", ServiceType.Interface.name());
            map.put("name", name);
            map.put("schemaName", this.serviceStorageInfo.schemaName);
            map.put("tableName", this.serviceStorageInfo.tableName);
            int errorCode = writeWithRetry(map, name, 3, ServerConfigResource.REMOVE_INTERGACESETTING_FAIL, "delete");
            if (errorCode == 1) {
                locLogger.debug(message.getMessage(ServerConfigResource.REMOVE_INTERGACESETTING_SUCCESS, name));
                notifyConfigListeners();
                return true;
            } else {
                locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_INTERGACESETTING_FAIL, name));
                return false;
            }
        } catch (Exception e) {
            locLogger.warn(message.getMessage(ServerConfigResource.REMOVE_INTERGACESETTING_FAIL, name,
                    e.getMessage()));
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Throws when initStorage found no session, or when the session was cleared or never injected.
     * Every service write calls this under the lock, and its catch block turns the exception into
     * false.
     */
    private void checkAvailable() {
        if (!isAvailable || this.sqlSession == null) {
            throw new IllegalArgumentException(message
                    .getMessage(ServerConfigResource.SQLConfigWriter_NOT_SUPPORTE_OPERATION));
        }
    }

    // 以下配置委托给内部的 ConfigWriter

    @Override
    public boolean addStorageSetting(StorageSetting setting) {
        // Storage settings go to the inner XML or no-op writer and not to the database. Like every
        // delegating method below, it takes no lock and does not call notifyConfigListeners.
        return this.configWriter.addStorageSetting(setting);
    }

    @Override
    public boolean updateStorageSetting(StorageSetting setting) {
        return this.configWriter.updateStorageSetting(setting);
    }

    @Override
    public boolean removeStorageSetting(String name) {
        // The return value is whatever the inner writer reports; a NoneConfigWriterImpl delegate
        // decides it alone.
        return this.configWriter.removeStorageSetting(name);
    }

    @Override
    public boolean removeClusterMemberInfo(String id) {
        // Cluster member data is not kept in the services table and is handled entirely by the
        // inner writer.
        return this.configWriter.removeClusterMemberInfo(id);
    }

    @Override
    public boolean addGlobalProperties(Map<String, String> properties) {
        // Global properties are forwarded unchanged; the array-based remove below works the same
        // way.
        return this.configWriter.addGlobalProperties(properties);
    }

    @Override
    public boolean removeGlobalProperties(String[] propertyNames) {
        return this.configWriter.removeGlobalProperties(propertyNames);
    }

    @Override
    public boolean updateGlobalProperties(Map<String, String> properties) {
        return this.configWriter.updateGlobalProperties(properties);
    }

    @Override
    public boolean updateSecuritySetting(SecuritySetting setting) {
        // The security setting written here is separate from the config field that the provider
        // methods consult for encryption.
        return this.configWriter.updateSecuritySetting(setting);
    }

    @Override
    public boolean updateInstanceInfo(String nodeID, InstanceInfo intanceInfo) {
        // Instance info calls pass straight through with their arguments unchanged.
        return this.configWriter.updateInstanceInfo(nodeID, intanceInfo);
    }

    @Override
    public boolean addInstanceInfo(InstanceInfo intanceInfo) {
        return this.configWriter.addInstanceInfo(intanceInfo);
    }

    @Override
    public boolean removeInstanceInfo(String instanceInfoID) {
        return this.configWriter.removeInstanceInfo(instanceInfoID);
    }

    @Override
    public boolean updateControllableSetting(ClusterControllableSetting value) {
        return this.configWriter.updateControllableSetting(value);
    }

    @Override
    public boolean updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        return this.configWriter.updateClusterMemberInfo(memberInfo);
    }

    @Override
    public boolean updateClusterSetting(ClusterSetting value) {
        return this.configWriter.updateClusterSetting(value);
    }

    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        // The inner writer has no return value for host info, so none is reported here either.
        this.configWriter.updateHostInfo(hostInfo);
    }

    @Override
    public void updateMobileAccessInfo(MobileAccessInfo mobileAccessInfo) {
        this.configWriter.updateMobileAccessInfo(mobileAccessInfo);

    }

    @Override
    public void updateIExpressServerInfo(IExpressServerInfo iExpressServerInfo) {
        this.configWriter.updateIExpressServerInfo(iExpressServerInfo);

    }

    @Override
    public void removeIExpressServerInfo() {
        this.configWriter.removeIExpressServerInfo();

    }

    @Override
    public String initServerId() {
        // Server id creation belongs to the inner writer; this class returns the id that writer
        // produces.
        return this.configWriter.initServerId();
    }

    @Override
    public void initTokenKey() {
        // Token key initialization is delegated. The provider methods read the key through
        // EncryptionManager, so encryption applies only once a key is available there.
        this.configWriter.initTokenKey();

    }

    @Override
    public void initJsonWebTokenSetting() {
        this.configWriter.initJsonWebTokenSetting();

    }

    @Override
    public boolean updateClusterReporter(ClusterReporterConfig config) {
        // Cluster reporter settings are written by the inner writer only.
        return this.configWriter.updateClusterReporter(config);
    }

    @Override
    public boolean updateClusterServiceConfig(ClusterServiceConfig clusterServiceConfig) {
        return this.configWriter.updateClusterServiceConfig(clusterServiceConfig);
    }

    @Override
    public boolean updateMetaInfo(MetaInfo metaInfo) {
        // Meta info here goes to the inner writer and is unrelated to the database meta table rows
        // written by updateMetaInfos.
        return this.configWriter.updateMetaInfo(metaInfo);
    }

    @Override
    public boolean updateHarLogConfig(HarLogConfig harLogConfig) {
        return this.configWriter.updateHarLogConfig(harLogConfig);
    }

    @Override
    public boolean updateScheduledRebootSetting(ScheduledRestartSetting setting) {
        return this.configWriter.updateScheduledRebootSetting(setting);
    }

    @Override
    public boolean updateScheduledBackupSetting(ScheduledBackupSetting setting) {
        return this.configWriter.updateScheduledBackupSetting(setting);
    }

    @Override
    public boolean updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        return this.configWriter.updateMessageQueueConfig(messageQueueConfig);
    }

    @Override
    public boolean updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting) {
        return this.configWriter.updateEmailNotifierSetting(emailNotifierSetting);
    }

    @Override
    public boolean updateServiceToken(String newToken) {
        // The service token update is forwarded without touching the database.
        return this.configWriter.updateServiceToken(newToken);
    }

    @Override
    public boolean updateProxyAliasesSetting(ProxyAliasesSetting setting) {
        return this.configWriter.updateProxyAliasesSetting(setting);
    }

    @Override
    public boolean updateIportalSetting(IportalSetting iportalSetting) {
        return this.configWriter.updateIportalSetting(iportalSetting);
    }

    /**
     * Registers the listener with the inner writer first. A non-null listener is also kept locally
     * so that database writes notify it; a null listener is still passed to the inner writer.
     */
    @Override
    public void addListener(ConfigListener listener) {
        this.configWriter.addListener(listener);
        if (listener != null) {
            configListeners.add(listener);
        }
    }

    @Override
    public boolean addOAuthConfig(OAuthConfig oAuthConfig) {
        // OAuth configuration add, update and remove calls are all forwarded as they are.
        return this.configWriter.addOAuthConfig(oAuthConfig);
    }

    @Override
    public boolean updateOAuthConfig(OAuthConfig oAuthConfig) {
        return this.configWriter.updateOAuthConfig(oAuthConfig);
    }

    @Override
    public boolean removeOAuthConfig(String mapName) {
        return this.configWriter.removeOAuthConfig(mapName);
    }

    @Override
    public void updatePerformanceStatisticsSetting(PerformanceStatisticsSetting setting) {
        this.configWriter.updatePerformanceStatisticsSetting(setting);
    }

    @Override
    public void updateOAuthMetaConfig(String authMetas) {
        this.configWriter.updateOAuthMetaConfig(authMetas);
    }

    @Override
    public boolean updateServiceLanguageConfig(String serviceLanguage) {
        return this.configWriter.updateServiceLanguageConfig(serviceLanguage);
    }

    @Override
    public boolean updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        return this.configWriter.updateRelayServiceSetting(relayServiceSetting);
    }

    @Override
    public boolean updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
        return this.configWriter.updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
    }

    @Override
    public boolean addMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        // Monitor node changes go to the inner writer only.
        return this.configWriter.addMonitorNode(monitorNodeInfo);
    }

    @Override
    public boolean removeMonitorNode(String nodeID) {
        return this.configWriter.removeMonitorNode(nodeID);
    }

    @Override
    public boolean updateMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        return this.configWriter.updateMonitorNode(monitorNodeInfo);
    }

    @Override
    public boolean updateMonitorReceiverConfig(MonitorReceiverConfig config) {
        return this.configWriter.updateMonitorReceiverConfig(config);
    }

    @Override
    public boolean updateMonitorSender(MonitorSenderConfig senderConfig) {
        return this.configWriter.updateMonitorSender(senderConfig);
    }

    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting toUpdate) {
        return this.configWriter.updateMultiWorkerSetting(toUpdate);
    }

    @Override
    public boolean addAlarmConfig(AlarmConfig alarmConfig) {
        // Alarm configuration add, update and remove calls go to the inner writer.
        return this.configWriter.addAlarmConfig(alarmConfig);
    }

    @Override
    public boolean updateAlarmConfig(AlarmConfig alarmConfig) {
        return this.configWriter.updateAlarmConfig(alarmConfig);
    }

    @Override
    public boolean removeAlarmConfig(String id) {
        return this.configWriter.removeAlarmConfig(id);
    }

    @Override
    public boolean removeDataStorageNode() {
        // Data storage node calls are unrelated to the service storage tables used by this class.
        return this.configWriter.removeDataStorageNode();
    }

    @Override
    public boolean updateDataStorageNode(DataStorageSetting setting) {
        return this.configWriter.updateDataStorageNode(setting);
    }

    @Override
    public boolean addDataStorageNode(DataStorageSetting setting) {
        return this.configWriter.addDataStorageNode(setting);
    }

    @Override
    public boolean updateRepoConfig(RepositoryConfig config) {
        return this.configWriter.updateRepoConfig(config);
    }

    @Override
    public boolean updateCloudLicenseSetting(CloudLicenseSetting setting) {
        // License settings of every kind are forwarded to the inner writer.
        return this.configWriter.updateCloudLicenseSetting(setting);
    }

    @Override
    public boolean updateWebLicenseSetting(WebLicenseSetting setting) {
        return this.configWriter.updateWebLicenseSetting(setting);
    }

    @Override
    public boolean updateLicenseMode(LicenseMode mode) {
        return this.configWriter.updateLicenseMode(mode);
    }

    @Override
    public boolean updateEduLicenseSetting(EduLicenseSetting setting) {
        return this.configWriter.updateEduLicenseSetting(setting);
    }

    @Override
    public boolean updateClassicLicenseSetting(ClassicLicenseSetting classicLicenseSetting) {
        return this.configWriter.updateClassicLicenseSetting(classicLicenseSetting);
    }

    @Override
    public boolean updatePrcessingServerSetting(DistributeAnalysisSetting prcessServlet) {
        return this.configWriter.updatePrcessingServerSetting(prcessServlet);
    }

    @Override
    public boolean updateSparkServerSetting(SparkServerSetting prcessServlet) {
        return this.configWriter.updateSparkServerSetting(prcessServlet);
    }

    @Override
    public boolean updateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        // GIS site configuration is forwarded unchanged.
        return this.configWriter.updateGISSiteConfig(gisSiteConfig);
    }

    @Override
    public boolean updateRegisterSetting(RegisterSetting setting) {
        return this.configWriter.updateRegisterSetting(setting);
    }

    @Override
    public boolean updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting setting) {
        // Each portal setting below is forwarded to the inner writer with no database involvement.
        return this.configWriter.updateDefaultInternetBuildinMap(setting);
    }

    @Override
    public boolean updateCustomDirectorySetting(CustomDirectorySetting setting) {

        return this.configWriter.updateCustomDirectorySetting(setting);
    }

    @Override
    public boolean updateDepartmentSetting(IportalDepartmentSetting setting) {
        return this.configWriter.updateDepartmentSetting(setting);
    }

    @Override
    public boolean updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting setting) {
        return this.configWriter.updateDefaultLocalBuildinMapSetting(setting);
    }

    @Override
    public boolean updateMapsSetting(IportalMapsSetting setting) {
        return this.configWriter.updateMapsSetting(setting);
    }

    @Override
    public boolean updateShareSetting(IportalShareSetting setting) {
        return this.configWriter.updateShareSetting(setting);
    }

    @Override
    public boolean updateGroupSetting(IportalGroupSetting setting) {
        return this.configWriter.updateGroupSetting(setting);
    }

    @Override
    public boolean updateIportalEmailNotifierSetting(IportalEmailNotifierSetting setting) {
        return this.configWriter.updateIportalEmailNotifierSetting(setting);
    }

    @Override
    public boolean updateIportalServiceSetting(IportalServiceSetting setting) {
        return this.configWriter.updateIportalServiceSetting(setting);
    }

    @Override
    public boolean updateServiceStorageConfigInfo(ServiceStorageInfo info) {
        // Only the inner writer's record of the storage info is updated. This writer keeps using
        // the schema and table names set at construction.
        return this.configWriter.updateServiceStorageConfigInfo(info);
    }

    @Override
    public boolean updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        return this.configWriter.updateServiceInstanceManager(serviceInstanceManager);
    }

    @Override
    public boolean removeIportalRSStorageSetting() {
        // Removes the portal storage setting through the inner writer only.
        return this.configWriter.removeIportalRSStorageSetting();
    }

    @Override
    public boolean addIportalRSStorageSetting(IportalRSStorageSetting setting) {
        return this.configWriter.addIportalRSStorageSetting(setting);
    }

    @Override
    public boolean removeIportalTileStorageSetting() {
        return this.configWriter.removeIportalTileStorageSetting();
    }

    @Override
    public boolean addIportalTileStorageSetting(IportalTileStorageSetting setting) {
        return this.configWriter.addIportalTileStorageSetting(setting);
    }

    @Override
    public boolean updateSetting(Object setting, String nodeName) {
        // Generic setting updates by node name are passed through; the two overloads below add
        // alias names and classes.
        return this.configWriter.updateSetting(setting, nodeName);
    }

    @Override
    public boolean updateSetting(Object setting, String nodeName, String[] aliasName, Class[] aliasClazz) {
        return this.configWriter.updateSetting(setting, nodeName, aliasName, aliasClazz);
    }

    @Override
    public boolean updateSetting(String[] parentNodes, Object setting, String nodeName, String[] aliasName, Class[] aliasClazz,
                                 Map<String, String> nodeNameAliaMap) {
        // The parent node path and alias map are forwarded exactly as given.
        return this.configWriter.updateSetting(parentNodes, setting, nodeName, aliasName, aliasClazz, nodeNameAliaMap);
    }

    /**
     * Releases the database context registered for this storage info. The sqlSession field and
     * isAvailable are left as they are.
     */
    @Override
    public void dispose() {
        // serviceStorageInfo identifies which context DatabaseContextManager should destroy and
        // remove.
        DatabaseContextManager.getInstance().destroyAndRemove(serviceStorageInfo);
    }

    /**
     * Returns the field itself, including any defaulted names, not a new ServiceStorageInfo.
     */
    public ServiceStorageInfo getServiceStorageInfo() {
        return serviceStorageInfo;
    }

    @Override
    public boolean updateMQInfo(MQInfo info) {
        // MQ info is forwarded to the inner writer.
        return this.configWriter.updateMQInfo(info);
    }

    /**
     * Calls handleChange with the shared config on each stored listener, skipping null entries. An
     * exception thrown by a listener propagates into the calling write method's catch block, so
     * that call returns false even though the row was written.
     */
    private void notifyConfigListeners() {
        // Returns early when no listener has been registered through addListener.
        if (CollectionUtils.isEmpty(configListeners)) {
            return;
        }
        for (ConfigListener configListener : configListeners) {
            if (configListener == null) {
                continue;
            }
            configListener.handleChange(this.config);
        }
    }

    @Override
    public boolean updateDependencyServiceDetectionConfig(DependencyServiceDetectionConfig dependencyServiceDetectionConfig) {
        // Dependency detection settings are forwarded to the inner writer.
        return this.configWriter.updateDependencyServiceDetectionConfig(dependencyServiceDetectionConfig);
    }

    /**
     * Lets tests supply the config that listeners receive and that the provider methods consult.
     */
    @VisibleForTesting
    void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Lets tests mark the writer available or unavailable without running initStorage.
     */
    @VisibleForTesting
    void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Lets tests set table and schema names directly, bypassing the constructor defaults and the
     * injection check.
     */
    @VisibleForTesting
    void setServiceStorageInfo(ServiceStorageInfo serviceStorageInfo) {
        this.serviceStorageInfo = serviceStorageInfo;
    }
}
