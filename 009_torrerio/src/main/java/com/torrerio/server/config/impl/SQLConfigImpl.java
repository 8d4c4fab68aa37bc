/*
 * Serves service registration settings (providers, components, their sets and interfaces) from a
 * database table through MyBatis, while most other configuration getters forward to a backing
 * Config. A constructor optionally calls initHandler, whose connect builds the writer once through
 * the subclass newWriter, fetches a session from DatabaseContextManager and loads the five cached
 * lists through getSettingsFromDatabase and the subclass parser. A daemon Timer runs
 * DefaultDataBaseListener, which probes the connection and flips the shared connected flag; on
 * recovery it fetches a new session and notifies listeners through refurbish. Event logs passed to
 * updateConfigByEvents edit the cached lists in place. One reentrant lock is taken by connect,
 * reload, refurbish, addListener, event application and the probe.
 */
package com.torrerio.server.config.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.common.DatabaseContextManager;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.AccountInfoRuleSetting;
import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthMeta;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceType;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.resource.DatasourceConnectionResource;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.SqlSessionUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * SQL 配置对象抽象实现
 * 从服务注册数据库的配置表得到服务注册信息
 * 
 */
public abstract class SQLConfigImpl implements Config, Disposable {
    /**
     * 资源类
     */
    protected static final ResourceManager message = ResourceManager.getCommontypesResource();
    /**
     * 数据库连接相关资源消息
     */
    protected static final ResourceManager databaseMessage = new ResourceManager("resource.datasourceConnection");
    /**
     * 日志类
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(SQLConfigImpl.class, message);
	/**
	 * 数据库连接schema属性
	 */
	protected static final String SCHEMA_NAME = "schemaName";
	/**
	 * 数据库连接表名属性
	 */
	private static final String TABLE_NAME = "tableName";
	/**
	 * 服务类型属性
	 */
	private static final String TYPE_KEY = "type";
	/**
	 * 名称属性
	 */
	private static final String NAME_KEY = "name";
    /** 底层配置类，服务注册以外的配置项从config中读取 */
    protected Config config;
    /**
     * 数据库配置写入对象
     */
    protected SQLConfigWriter writer;
    /**
     * mybatis sqlSession对象
     */
    protected SqlSession sqlSession;
    /**
     * 服务提供者设置集合
     */
    protected List<ProviderSetting> providers = Lists.newArrayList();
    /**
     * 服务组件设置集合
     */
    protected List<ComponentSetting> components = Lists.newArrayList();
    /**
     * 服务提供者集合设置集合
     */
    protected List<ProviderSettingSet> providerSets = Lists.newArrayList();
    /**
     * 服务组件集合设置集合
     */
    protected List<ComponentSettingSet> componentSets = Lists.newArrayList();
    /**
     * 服务接口设置集合
     */
    protected List<InterfaceSetting> interfaces = Lists.newArrayList();
    /**
     * 服务注册表信息
     */
    protected ServiceStorageInfo serviceStorageInfo;
    /**
     * 处理服务配置
     */
    protected ServiceInstanceManager serviceInstanceManager;

	/**
	 * 共享锁
	 */
	protected ReentrantLock lock = new ReentrantLock();
	/**
	 * 服务注册数据库连接状态
	 */
	private boolean connected = false;
	/**
	 * 检测服务注册数据库连接状态的时间间隔（秒）
	 */
	private static int checkInterval = 30;
    //是否检测服务注册数据库状态，默认是开启
    private boolean checkEnabled = true;
	/**
	 * 初始化时检测服务注册数据库连接状态的时间间隔（秒）
	 */
	private static int defaultCheckInterval = 30;
	/**
	 * 上次检测连接的时间
	 */
	private long lastCheckTime = System.currentTimeMillis();

	/**
	 * 定时检测服务注册数据库连接状态的任务
	 */
	private volatile Timer checkTimer = null;
	/**
	 * 定时任务锁
	 */
	private final Object timerLock = new Object();
	/**
	 * 备用定时任务
	 */
	private volatile Timer spareTimer = null;

	/**
	 * 配置写入工作类
	 */
	private SQLConfigWriteProcesser writeProcesser;
    /**
     * 配置变更监听器列表
     */
	private List<ConfigListener> configListeners = new ArrayList<ConfigListener>();
    /**
     * 日期格式化对象
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * 配置监听类
	 */
	private ConfigMonitor monitor;

    /**
     * 构造函数
     */
    public SQLConfigImpl() {
    }

    /**
     * 服务注册数据库是否可用状态
     * @return ture:可用 false：不可用
     */
    @Override
    public boolean isAvailable() {
        // Returns the flag kept by connect, initHandler and the timer probe; no query is made
        // here, so the answer reflects the last probe rather than the database right now.
        return connected;
    }

    /**
     * 构造函数，底层配置类必须是 XMLConfigImpl。
     * @param xmlConigImpl : xmlConfig , 底层配置类
     * @param initOrNot 是否立即初始化数据库连接
     */
    public SQLConfigImpl(Config xmlConigImpl, boolean initOrNot) {
        // Only an XMLConfigImpl is accepted as the backing config; any other type, and null, fails
        // with IllegalArgumentException before anything is stored.
        if (xmlConigImpl instanceof XMLConfigImpl) {
			config = xmlConigImpl;
            //使用 xml config 中的服务注册存储配置进行初始化
			if (initOrNot) {
				// The storage info is built from the XML config's own service storage settings.
				// With initOrNot false, the lists stay empty and isAvailable returns false until
				// initHandler is called.
				initHandler(new ServiceStorageInfo(config.getServiceStorageConfigInfo()));
			}
        } else {
            throw new IllegalArgumentException("Constructor parameter illegal, config's class type is not XMLConfigImpl.class");
        }
    }

    /**
     * 构造函数，底层配置类使用空实现
     * @param serviceStorageInfo : 服务注册表信息
     * @param initOrNot 是否立即初始化数据库连接
     */
    public SQLConfigImpl(ServiceStorageInfo serviceStorageInfo, boolean initOrNot) {
        // With this constructor every forwarded getter answers from a NoneConfigImpl, and
        // getAccountInfoRuleSettings returns null because the backing config is not an
        // XMLConfigImpl.
        config = new NoneConfigImpl();
		if (initOrNot) {
			initHandler(serviceStorageInfo);
		}
    }

				/**
				 * Connects, then starts a daemon timer if probing is enabled and none exists yet;
				 * its delay and period are both defaultCheckInterval seconds, so 30 gives 30000
				 * ms. When connect returns normally with a positive checkInterval it has already
				 * created the timer, so this branch schedules one only for a zero or negative
				 * checkInterval. InvalidConfigException, IOException and SQLException from connect
				 * are swallowed and only leave connected false.
				 */
				public void initHandler(ServiceStorageInfo serviceStorageInfo) {
					try {
						connect(serviceStorageInfo);
                        if (checkEnabled && checkTimer == null) {
                            // 初始化就开启定时检测
                        DefaultDataBaseListener t = new DefaultDataBaseListener(lock);
							checkTimer = new Timer("CheckDataBaseConnection", true);
							long interval = defaultCheckInterval * 1000L;
							checkTimer.schedule(t, interval, interval);
                        }
                    } catch (InvalidConfigException | IOException | SQLException e1) {
						connected = false;
                    }
                }

		/**
     * 连接数据库
     * @param storageInfo 创建写入器时使用的服务注册表信息
     * @throws InvalidConfigException
     * @throws IOException
     * @throws SQLException
     */
    private void connect(ServiceStorageInfo storageInfo) throws InvalidConfigException, IOException, SQLException {
        // Runs under the shared lock so a probe, reload or event batch cannot interleave. The
        // writer is built once; from then on serviceStorageInfo comes from the writer, so the
        // storageInfo argument matters only on the first successful call.
        try {
            lock.lock();
            if (writer == null) {
                writer = newWriter(config.getWriter(), storageInfo, this);
                this.serviceStorageInfo = writer.getServiceStorageInfo();
				// The writer's own probe interval is set from defaultCheckInterval, not from the
				// possibly changed checkInterval.
				writer.setCheckServiceStorageConnectionInterval(defaultCheckInterval);
            }
			// A zero or negative checkInterval schedules no timer here. The period is fixed at
			// scheduling time, so a later change to checkInterval only alters which ticks actually
			// probe (see checkConnection).
			if (checkInterval > 0) {
				if (checkTimer == null) {
					DefaultDataBaseListener t = new DefaultDataBaseListener(lock);
					checkTimer = new Timer("CheckDataBaseConnection", true);
					long interval = checkInterval * 1000L;
					checkTimer.schedule(t, interval, interval);
				}
            }
			// A session is fetched on first use, and again on every call while connected (for
			// example from reload), which also binds a new write processer. When disconnected with
			// an existing session, that session is reused.
			if (sqlSession == null || connected) {
				fetchSession();
			}
			// If no session can be obtained, the lists keep their previous contents and connected
			// is cleared; the timer set up above is what later notices a recovered database.
			if (null == sqlSession) {
				connected = false;
				return;
			}
			Tool.getServerSign();
			writer.setSqlSession(sqlSession);
			writer.setSqlConfigWriteProcesser(writeProcesser);
			// The monitor is created once, on the first connect that obtains a session; listeners
			// added before that stay only in configListeners.
			if (monitor == null) {
				monitor = new SQLConfigMonitor(this);
			}
            // connected is set before the five queries run. Each list is replaced wholesale, so
            // any in-place edits made by updateConfigByEvents give way to the table contents.
            connected = true;
            components = getSettingsFromDatabase(ServiceType.Component);
            componentSets = getSettingsFromDatabase(ServiceType.ComponentSet);
            providers = getSettingsFromDatabase(ServiceType.Provider);
            providerSets = getSettingsFromDatabase(ServiceType.ProviderSet);
            interfaces = getSettingsFromDatabase(ServiceType.Interface);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fetches the session for serviceStorageInfo and binds a new write processer to it.
     */
    private void fetchSession() {
        // Both the session and the processer come from the per-storage context in
        // DatabaseContextManager, keyed by serviceStorageInfo, so connect must have set that field
        // first. The processer is the bean named sQLConfigWriteProcesser, bound to this session
        // and to the storage's event log table name.
        sqlSession = DatabaseContextManager.getInstance().getSqlSession(serviceStorageInfo);
        writeProcesser = (SQLConfigWriteProcesser) DatabaseContextManager.getInstance().getBean(serviceStorageInfo, "sQLConfigWriteProcesser");
        writeProcesser.setSession(sqlSession);
        writeProcesser.setEventLogTableName(serviceStorageInfo.eventLogTableName);
    }
    
    /**
     * 子类具体的解析器实现
     * @return 具体parser实现
     */
    protected abstract SQLServiceSettingParser sqlServiceSettingParser();
    

    /**
     * 实例化子类特定的配置写入器。
     *
     * @param writerConfig   底层配置类中的写入配置对象
     * @param serviceStorageInfo 数据库连接参数对象
     * @param config         当前的 sqlConfig 配置对象
     * @return 返回配置写入对象
     */
    protected abstract SQLConfigWriter newWriter(ConfigWriter writerConfig, ServiceStorageInfo serviceStorageInfo,
                                                 SQLConfigImpl config) throws InvalidConfigException, IOException, SQLException;

    /**
     * 获取数据库配置信息
     *
     * @param type providerSetting、providerSet、componentSetting、componentSet、interfaceSetting
     * @param <T>  传入类型
     * @return 返回各个类型的List
     */
    protected <T> List<T> getSettingsFromDatabase(ServiceType type) {
        // Builds the parameter map for the mapped statement Service.selectItems: schemaName and
        // tableName from serviceStorageInfo, plus type set to the enum constant's name, e.g.
        // type=Provider. Row maps are turned into objects by the subclass parser through
        // toInstances. An unhandled type leaves settings null, and that null is returned.
        List settings = null;       
		// 返回用于获取或设置SQL命令参数值的名称和值的映射对象
        Map<String, String> map = new HashMap<String, String>();
		map.put(SCHEMA_NAME, serviceStorageInfo.schemaName);
		map.put(TABLE_NAME, serviceStorageInfo.tableName);
        switch (type) {
            case Component:
                // 设置类型为componentSetting
				map.put(TYPE_KEY, ServiceType.Component.name());
                settings = toInstances(sqlSession.<Map<String, Object>>selectList("Service.selectItems", map), ComponentSetting.class);
                break;
            case ComponentSet:
                // 设置类型为componentSet
				map.put(TYPE_KEY, ServiceType.ComponentSet.name());
                settings = toInstances(sqlSession.<Map<String, Object>>selectList("Service.selectItems", map), ComponentSettingSet.class);
                break;
            case Interface:
                // 设置类型为interfaceSetting
				map.put(TYPE_KEY, ServiceType.Interface.name());
                settings = toInstances(sqlSession.<Map<String, Object>>selectList("Service.selectItems", map), InterfaceSetting.class);
                break;
            case Provider:
                // 设置类型为providerSetting
				map.put(TYPE_KEY, ServiceType.Provider.name());
				List<?> list2 = toInstances(sqlSession.<Map<String, Object>>selectList("Service.selectItems", map), ProviderSetting.class);
				settings = new ArrayList<>();
                for (int i = 0; i < list2.size(); i++) {
					// Only provider rows get this extra pass through EncryptAndDecryptUtil, with
					// the token key from EncryptionManager and the flag true. The returned object,
					// not the parsed one, is what ends up in the cache.
					settings.add(EncryptAndDecryptUtil.encryptOrDecrypt((ProviderSetting) list2.get(i),
							EncryptionManager.getInstance().getTokenKey(), true)
                    );
                }
                break;
            case ProviderSet:
                // 设置类型为providerSet
				map.put(TYPE_KEY, ServiceType.ProviderSet.name());
                settings = toInstances(sqlSession.<Map<String, Object>>selectList("Service.selectItems", map), ProviderSettingSet.class);
                break;
            default:
                break;
        }
        return settings;
    }

	/**
	 * 获取一个映射对象的list，并且获取其对应的实例，传递给具体的解析器进行处理
	 * @param results 表示一个表中的所有解析结果
	 * @param className 对应的结果类型，如Component Setting等
	 * @param <T> 目标类型
	 * @return 解析得到的实例列表
	 */
	protected <T> List<T> toInstances(List<Map<String, Object>> results, Class<T> className) {
        // Calls sqlServiceSettingParser on every conversion, so the subclass decides both which
        // parser is used and whether it is reused.
        return sqlServiceSettingParser().parseSettings(results, className);
    }

	/**
	 * 获取配置的检测监听类
	 * 
	 * @return 检测的监听类
	 */
	@Override
	public ConfigMonitor getMonitor() {
		// Null until the first connect that obtains a session.
		return monitor;
	}

    /**
     * 修正配置参数，默认原样返回，子类可覆盖
     *
     * @param resource 配置对象的properties属性
     * @return 修正后的参数
     */
    protected Map<String, String> correctParameters(Map<String, String> resource) {
        return resource;
    }

		/**
		 * 设置检测服务注册数据库连接时间间隔
		 * 
		 * @param checkInterval
		 *            周期，单位为秒 如果小于20秒(大于0)，就用20秒做周期
		 */
		public static void setCheckServiceStorageConnectionInterval(Integer checkInterval) {
			// Values from 1 to 19 are raised to 20, and everything else is stored as given.
			// Example: 5 becomes 20, 45 stays 45, and -1 is kept and makes the next timer tick
			// cancel its timer. The field is static, so the value applies to every instance. A
			// null argument fails on unboxing with NullPointerException.
			if (checkInterval > 0 && checkInterval < 20) {
				SQLConfigImpl.checkInterval = 20;
			} else {
				SQLConfigImpl.checkInterval = checkInterval;
			}
		}


    @Override
    public void reload() throws InvalidConfigException {
        // Does nothing while disconnected, leaving recovery to the timer probe. The lock is
        // reentrant, so connect taking it again does not block. IOException and SQLException are
        // logged, while InvalidConfigException from connect or config.reload reaches the caller.
        lock.lock();
        try {
            if (connected) {
                connect(serviceStorageInfo);
                config.reload();
            }
        } catch (IOException | SQLException e) {
			locLogger.warn("failed to reload sqlconfig ", e.getMessage());
			locLogger.debug("failed to reload sqlconfig ", e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Config copy() {
        // The subclass supplies a blank instance. The backing config is copied, the session is
        // shared by reference, and each list is a new ArrayList holding the same setting objects,
        // so changes to those objects show in both. Writer, monitor, timer, storage info and
        // connected are not assigned here.
        SQLConfigImpl copy = newInstance();
        copy.config = config.copy();
        copy.sqlSession = sqlSession;
        if (components != null) {
            copy.components = new ArrayList<>(components);
        }
        if (componentSets != null) {
            copy.componentSets = new ArrayList<>(componentSets);
        }
        if (providers != null) {
            copy.providers = new ArrayList<>(providers);
        }
        if (providerSets != null) {
            copy.providerSets = new ArrayList<>(providerSets);
        }
        if (interfaces != null) {
            copy.interfaces = new ArrayList<>(interfaces);
        }
		if (configListeners != null) {
			copy.configListeners = new ArrayList<>(configListeners);
        }
        return copy;
    }

    /**
     * Supplies the instance that copy then fills in.
     */
    protected abstract SQLConfigImpl newInstance();

    @Override
    public ConfigWriter getWriter() {
        // Null until the first connect creates the writer through newWriter.
        return writer;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String name) {
        // Exact-name search over the cached list. The first match is returned as a copy, so
        // callers cannot change the cache through it; a missing name gives null.
        ProviderSettingSet ss = null;
        for (ProviderSettingSet setting : providerSets) {
            if (setting.name.equals(name)) {
                ss = setting;
                break;
            }
        }
        return ss == null ? null : ss.copy();
    }

    @Override
    public ProviderSetting getProviderSetting(String name) {
        ProviderSetting setting = null;
        for (ProviderSetting p : providers) {
            if (p.name.equals(name)) {
                setting = p;
                break;
            }
        }
        return setting == null ? null : setting.copy();
    }

    @Override
    public List<ProviderSetting> getProviderSettings(String name) {
        List<ProviderSetting> providerSettings = new ArrayList<>();
        // Goes through getProviderSettingSet, so the entries come from a copied set. An unknown
        // name or a set without settings yields an empty list, never null.
        ProviderSettingSet providerSettingSet = getProviderSettingSet(name);
        if (providerSettingSet != null) {
            if (providerSettingSet.settings != null) {
                providerSettings.addAll(providerSettingSet.settings);
            }
        }
        return providerSettings;
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String name) {
        // Entries with a null name are skipped. The cached object itself is returned, not a copy,
        // unlike the provider lookups.
        ComponentSettingSet ss = null;
        for (ComponentSettingSet setting : componentSets) {
            if (setting.name != null && setting.name.equals(name)) {
                ss = setting;
                break;
            }
        }
        return ss;
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        // Queries the database only when the field is null; an empty list is returned as an empty
        // copy without a query. Callers get a new list, so adding to it or removing from it leaves
        // the cache untouched.
        if (providerSets == null) {
            providerSets = getSettingsFromDatabase(ServiceType.ProviderSet);
        }
        return new ArrayList<>(providerSets);
    }

    @Override
    public ComponentSetting getComponentSetting(String name) {
        ComponentSetting cs = null;
        // Same search rule as getComponentSettingSet: skips null names, returns the cached
        // instance and gives null when nothing matches.
        for (ComponentSetting setting : components) {
            if (setting.name != null && setting.name.equals(name)) {
                cs = setting;
                break;
            }
        }
        return cs;
    }

    @Override
    public List<ComponentSetting> getComponentSettings(String name) {
        // Returns null rather than an empty list when no set matches or the matching set has no
        // settings; otherwise it returns a fresh list of that set's settings.
        List<ComponentSetting> list = null;
        for (ComponentSettingSet setting : componentSets) {
            if (setting.name != null && setting.name.equals(name) && setting.settings != null) {
                list = new ArrayList<>();
                list.addAll(setting.settings);
                break;
            }
        }
        return list;
    }

    @Override
    public List<ComponentSetting> listComponentSettings() {
        if (components == null) {
            components = getSettingsFromDatabase(ServiceType.Component);
        }
        return new ArrayList<>(components);
    }

    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        if (componentSets == null) {
            componentSets = getSettingsFromDatabase(ServiceType.ComponentSet);
        }
        return new ArrayList<>(componentSets);
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        if (providers == null) {
            providers = getSettingsFromDatabase(ServiceType.Provider);
        }
        return new ArrayList<>(providers);
    }

    @Override
    public InterfaceSetting getInterfaceSetting(String name) {
        InterfaceSetting cs = null;
        // Same search rule as the component lookups: skips null names, returns the cached
        // instance, or null.
        for (InterfaceSetting setting : interfaces) {
            if (setting.name != null && setting.name.equals(name)) {
                cs = setting;
                break;
            }
        }
        return cs;
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        if (interfaces == null) {
            interfaces = getSettingsFromDatabase(ServiceType.Interface);
        }
        return new ArrayList<>(interfaces);
    }

    @Override
	public void refurbish() throws InvalidConfigException {
		// Returns without taking the lock when no listener is registered. Listeners run in
		// registration order while the lock is held, so one that calls back into this object on
		// the same thread re-enters freely while other threads wait. Null entries are skipped.
		if (0 == configListeners.size()) {
            return;
        }
        this.lock.lock();
        try {
			for (ConfigListener configListener : configListeners) {
				if (configListener == null) {
                    continue;
                }
				configListener.handleChange(this);
			}
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public MobileAccessInfo getMobileAccessInfo() {
        // Like the other one-line getters in this class, forwards to the backing config and does
        // not touch the registry database.
        return config.getMobileAccessInfo();
    }


    @Override
    public IExpressServerInfo getiExpressLicenseServer() {
        return config.getiExpressLicenseServer();
    }

    @Override
    public InstanceInfoManager getInstanceInfoManager() {
        return config.getInstanceInfoManager();
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        return config.getMessageQueueConfig();
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return config.getProxyAliasesSetting();
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        return config.getRelayServiceSetting();
    }

    @Override
    public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
        return config.getProxyNetworkSegmentConfig();
    }

    @Override
    public IportalSetting getIportalSetting() {
        return config.getIportalSetting();
    }

    @Override
    public DataStorageSetting getDataStorageSetting() {
        return config.getDataStorageSetting();
    }

    @Override
    public CloudLicenseSetting getCloudLicenseSetting() {
        return config.getCloudLicenseSetting();
    }

    @Override
    public WebLicenseSetting getWebLicenseSetting() {
        return config.getWebLicenseSetting();
    }

    @Override
    public LicenseMode getLicenseMode() {
        return config.getLicenseMode();
    }

    @Override
    public EduLicenseSetting getEduLicenseSetting() {
        return config.getEduLicenseSetting();
    }

    @Override
    public DistributeAnalysisSetting getProcessingSetting() {
        return config.getProcessingSetting();
    }

    @Override
    public SparkServerSetting getSparkServerSetting() {
        return config.getSparkServerSetting();
    }

    @Override
    public String getServiceLanguage() {
        return config.getServiceLanguage();
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return config.getClusterServiceConfig();
    }

    @Override
    public ClusterSetting getClusterSetting() {
        return config.getClusterSetting();
    }

    @Override
    public ClusterControllableSetting getClusterControllableSetting() {
        return config.getClusterControllableSetting();
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
        return config.getClusterServiceFilterTypeInfos();
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
        return config.getDefaultClusterServiceFilterTypeInfos();
    }

    @Override
    public List<ReporterSetting> getRepoterSettings() {
        return config.getRepoterSettings();
    }

    @Override
    public String getServiceToken() {
        return config.getServiceToken();
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        return config.getClusterMemberInfos();
    }

    @Override
    public Map<String, String> getProperties() {
        return config.getProperties();
    }

    @Override
    public MetaInfo getConfigMetaInfo() {
        return config.getConfigMetaInfo();
    }

    @Override
    public List<HostInfo> getHostInfos() {
        return config.getHostInfos();
    }

    @Override
    public List<StorageSetting> getStorageSettings() {
        return config.getStorageSettings();
    }

    @Override
    public StorageSetting getStorageSetting(String storageName) {
        return config.getStorageSetting(storageName);
    }

    @Override
    public HarLogConfig getHarLogConfig() {
        return config.getHarLogConfig();
    }

    @Override
    public QueryFilterConfig getQueryFilterConfig() {
        return config.getQueryFilterConfig();
    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        return config.getScheduledRestartSetting();
    }

    @Override
    public ScheduledBackupSetting getScheduledBackupSetting() {
        return config.getScheduledBackupSetting();
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return config.getMultiWorkerSetting();
    }

    @Override
    public RepositoryConfig getRepositoryConfig() {
        return config.getRepositoryConfig();
    }

    @Override
    public ClassicLicenseSetting getClassicLicenseSetting() {
        return config.getClassicLicenseSetting();
    }

    @Override
    public List<OAuthConfig> getOAuthConfigs() {
        return config.getOAuthConfigs();
    }

    @Override
    public SecuritySetting getSecuritySetting() {
        return config.getSecuritySetting();
    }

    @Override
    public String getOAuthMetas() {
        return config.getOAuthMetas();
    }

    @Override
    public List<OAuthMeta> listOAuthMetas() {
        return config.listOAuthMetas();
    }

    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return config.getEmailNotifierSetting();
    }

    @Override
    public String getInstanceAccessDBConnectString() {
        return config.getInstanceAccessDBConnectString();
    }

    @Override
    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return config.getPerformanceStatisticsSetting();
    }

    @Override
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        return config.getMonitorNodeInfos();
    }

    @Override
    public MonitorReceiverConfig getMonitorReceiverConfig() {
        return config.getMonitorReceiverConfig();
    }

    @Override
    public MonitorSenderConfig getMonitorSenderConfig() {
        return config.getMonitorSenderConfig();
    }

    @Override
    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return config.getMonitorRecordDSCPInfo();
    }

    @Override
    public List<AlarmConfig> getAlarmConfigs() {
        return config.getAlarmConfigs();
    }

    @Override
    public void addListener(ConfigListener configListener) {
		// Holding the lock keeps registration from interleaving with refurbish iterating the list.
		// The listener is forwarded to the monitor only if the monitor already exists.
		lock.lock();
		try {
			configListeners.add(configListener);
			if (monitor != null) {
				monitor.addListener(configListener);
			}
		} finally {
			lock.unlock();
		}
    }

    @Override
    public ServiceStorageInfo getServiceStorageConfigInfo() {
		// The backing config's storage info wins; the one taken from the writer is returned only
		// when the backing config reports none.
		return config.getServiceStorageConfigInfo() == null ? serviceStorageInfo : config.getServiceStorageConfigInfo();
    }

		@Override
		public ServiceInstanceManager getServiceInstanceManager() {
			// A manager set on this object takes precedence over the backing config's.
			return serviceInstanceManager == null ? config.getServiceInstanceManager() : serviceInstanceManager;
		}

    @Override
    public List<TileSourceInfo> getIportalTileSourceInfos() {
        return config.getIportalTileSourceInfos();
    }

    @Override
    public List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies() {
        return config.getIportalCloudNodeSelectStrategies();
    }

    @Override
    public MQInfo getMQInfo() {
        return config.getMQInfo();
    }

    @Override
    public UploadFileSetting getUploadFileSetting() {
        return config.getUploadFileSetting();
    }

    @Override
    public GISSiteConfig getGISSiteConfig() {
        return config.getGISSiteConfig();
    }

		/**
		 * 移除该服务注册数据库的上下文，并停止连接检测任务
		 */
		@Override
		public void dispose() {
			// Destroys this storage's database context first, then cancels the probe timer. If
			// serviceStorageInfo was never set, only the timer is handled.
			if (serviceStorageInfo != null) {
				DatabaseContextManager.getInstance().destroyAndRemove(serviceStorageInfo);
			}
			disposeTimer();
		}

    /**
     * 停止并清除定期检测服务注册数据库连接状态的定时任务
     */
		public void disposeTimer() {
			// 清除定时服务注册数据库连接状态任务
			if (checkTimer != null) {
				// Double-checked under timerLock on the volatile field, so concurrent callers such
				// as dispose and a task cancelling its own timer cannot both cancel and clear it.
				// Timer.cancel called from inside a task lets the current run finish.
				synchronized (timerLock) {
					if (checkTimer != null) {
						checkTimer.cancel();
						checkTimer = null;
					}
				}
			}
		}

        /**
         * 根据事件记录刷新内存中的服务配置，包括增加、删除和更新操作
         * @param eventLogs 操作记录类
         */
		protected void updateConfigByEvents(final List<ServiceConfigEventLog> eventLogs) {
            // A null list is ignored. Events are applied in list order under the shared lock, so a
            // batch does not interleave with connect, reload or the probe.
            if (eventLogs == null) {
                return;
            }
            lock.lock();
			try {
				for (final ServiceConfigEventLog event : eventLogs) {
					applyEventLog(event);
				}
			} finally {
                lock.unlock();
            }
        }

    /**
     * @param log 记录在db中自定义的serviceEventLog表的一条事件记录
     */
		private void applyEventLog(final ServiceConfigEventLog log) {
			// Update is handled as a delete followed by an insert: the first entry with the
			// event's name is removed, then the event's setting is appended. Example: an Update
			// for p1 on [p0, p1, p2] gives [p0, p2, p1']. Delete only removes. Insert only
			// appends, so inserting an existing name leaves two entries, and the lookups return
			// the earlier one.
			switch (log.eventType) {
			case Update:
			case Delete:
				switch (log.type) {
				case Provider:
					removeByName(providers, log.name);
					break;
				case ProviderSet:
					removeByName(providerSets, log.name);
					break;
				case Component:
					removeByName(components, log.name);
					break;
				case ComponentSet:
					removeByName(componentSets, log.name);
					break;
				case Interface:
					removeByName(interfaces, log.name);
					break;
				default:
                    break;
                }
                break;
			default:
                break;
            }
			// log.setting is cast to the element type chosen by log.type; a mismatched object
			// fails with ClassCastException.
			switch (log.eventType) {
			case Update:
			case Insert:
				switch (log.type) {
				case Provider:
					providers.add((ProviderSetting) log.setting);
					break;
				case ProviderSet:
					providerSets.add((ProviderSettingSet) log.setting);
					break;
				case Component:
					components.add((ComponentSetting) log.setting);
					break;
				case ComponentSet:
					componentSets.add((ComponentSettingSet) log.setting);
					break;
				case Interface:
					interfaces.add((InterfaceSetting) log.setting);
					break;
				default:
                    break;
                }
                break;
			default:
                break;
            }
        }

        /**
		 * 根据名字删除列表中第一个名称匹配的配置项。
         *
         * @param list 配置项列表
         * @param name 要删除的配置项名称
         * @param <T> 配置项类型
         */
		private <T extends Named> void removeByName(List<T> list, String name) {
			// The break right after the removal means the iterator is never advanced after the
			// change, which on a list such as ArrayList would throw
			// ConcurrentModificationException. Entries are compared with t.name.equals, so each
			// one needs a non-null name.
			for (T t : list) {
				if (t.name.equals(name)) {
					list.remove(t);
					break;
                }
		}
    }

    /**
     * 判断连接是否还在，如果查询抛出异常，则认为数据库连接失败
     * @return 连接可用时返回true
     */
    public boolean isConnected() {
        // Unlike isAvailable, this is a live check. It returns false when the context has no
        // session; otherwise it runs Service.selectCurrentTime on this object's session and treats
        // any exception as a lost connection. It never updates connected.
        if (DatabaseContextManager.getInstance().getSqlSession(serviceStorageInfo) == null) {
            return false;
        }
        try {
            sqlSession.selectList("Service.selectCurrentTime", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the session last fetched by fetchSession; a reconnect replaces it, so a reference
     * held elsewhere may be stale.
     */
    protected SqlSession getSqlSession() {
        return sqlSession;
    }

	/**
	 * Returns the processer bound by the last fetchSession; a reconnect replaces it as well.
	 */
	protected SQLConfigWriteProcesser getSQLConfigWriteProcesser() {
		return writeProcesser;
	}

    /**
     * 解析出用户账户信息规则配置
     * @return 用户账户规则配置
     */
    public Map<String, List<AccountInfoRuleSetting>> getAccountInfoRuleSettings() {
        // Only an XMLConfigImpl backing config carries these rules; otherwise null is returned.
        Map<String, List<AccountInfoRuleSetting>> settings = null;
        if (config instanceof XMLConfigImpl) {
            settings = ((XMLConfigImpl) config).getAccountInfoRuleSettings();
        }
        return settings;
    }

	/**
	 * Timer task that probes the registry database and flips connected, rebinding the session and
	 * notifying listeners on recovery. It holds the same lock instance as connect, so a probe and
	 * a reconnect never overlap.
	 */
	private class DefaultDataBaseListener extends TimerTask {
		private ReentrantLock lock;

		public DefaultDataBaseListener(ReentrantLock lock) {
			this.lock = lock;
		}

        @Override
        public void run() {
            try {
                checkConnection();
            } catch (Throwable th) {
				// Every Throwable is caught and logged at debug level, because an exception
				// escaping a TimerTask ends the Timer thread and would stop all later probes.
				locLogger.debug("DefaultDataBaseDisconnectListener.run.throwable", th);
            }
        }

		private void checkConnection() throws InvalidConfigException, SQLException, Exception {
			// A negative checkInterval makes the task cancel its own timer on its next tick.
			if (SQLConfigImpl.checkInterval < 0) {
				disposeTimer();
                return;
            }
            this.lock.lock();
            try {
				// The timer fires at its fixed period, but a probe runs only when checkInterval
				// seconds have passed since lastCheckTime. Example: with a 30 s timer and
				// checkInterval raised to 60, every other tick does the work. lastCheckTime is
				// updated only when a probe finishes without an exception.
				if (System.currentTimeMillis() - lastCheckTime >= SQLConfigImpl.checkInterval * 1000L) {
                    //防止频繁检测，默认间隔30s
					if (DatabaseContextManager.getInstance().getSqlSession(serviceStorageInfo) != null) {
						SqlSessionTemplate connectionTemplate = (SqlSessionTemplate) DatabaseContextManager
								.getInstance().getSqlSession(serviceStorageInfo);

						// A session opened from the template's factory provides a JDBC connection.
						// isValid(10) waits at most 10 seconds, then the connection is closed and
						// the template's destroy is called, so each probe acquires and releases
						// its own resources.
						Connection cnn = SqlSessionUtils.getSqlSession(connectionTemplate.getSqlSessionFactory(),
								connectionTemplate.getExecutorType(), connectionTemplate.getPersistenceExceptionTranslator()).getConnection();
                        // 检查连接是否有效，容许的超时时间为10秒
                        boolean valid = cnn.isValid(10);
                        cnn.close();
						connectionTemplate.destroy();
							// On recovery, connected is set, the old context is removed,
							// fetchSession gets a new session and processer, the writer is rebound
							// and listeners are told through refurbish, which re-enters the same
							// reentrant lock. The cached lists are not re-queried here.
							if (!connected && valid) {
                            // 检查到连接恢复，重新获取会话并刷新配置
                            connected = true;
                                if (SQLConfigImpl.checkInterval < 0) {
                                    return;
                                }
						DatabaseContextManager.getInstance().destroyAndRemove(serviceStorageInfo);
						fetchSession();
						writer.setSqlSession(sqlSession);
						writer.setSqlConfigWriteProcesser(writeProcesser);
                                refurbish();
						locLogger.info(databaseMessage.getMessage(DatasourceConnectionResource.SERVICE_STORAGE_CONNECTION_SUCCESS));
                            }
							// A database that was connected but now answers invalid is marked
							// down; no reconnect work happens until a later probe finds it valid.
							if (connected && !valid) {
                            //检查到连接中断
                            connected = false;
								locLogger.warn(databaseMessage.getMessage(DatasourceConnectionResource.SERVICE_STORAGE_CONNECTION_FAIL));
                            }
                        } else if (connected) {
                            // No session can be obtained: the connection is lost.
                            connected = false;
							// If the context no longer yields any session while marked connected,
							// the database is marked down too; when already down, nothing changes.
							locLogger.warn(databaseMessage.getMessage(DatasourceConnectionResource.SERVICE_STORAGE_CONNECTION_FAIL));
                        }
					lastCheckTime = System.currentTimeMillis();
                    }
            } catch (IllegalStateException e) {
                //释放Session发生异常时记录连接失败
				locLogger.warn(databaseMessage.getMessage(DatasourceConnectionResource.SERVICE_STORAGE_CONNECTION_FAIL));
            } catch (RuntimeException e) {
                //获取连接发生异常时视为连接中断
                connected = false;
				// IllegalStateException is caught first and only logged, leaving connected as it
				// was; any other RuntimeException marks the database down. Checked exceptions,
				// such as SQLException from isValid or close, pass up to run, are logged there at
				// debug level and change nothing.
				locLogger.warn(databaseMessage.getMessage(DatasourceConnectionResource.SERVICE_STORAGE_CONNECTION_FAIL));
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public void export(File output) throws IOException {
        // Export is handed entirely to the backing config, so the registry settings cached here
        // are not written by this method.
        config.export(output);
    }

    @Override
    public DependencyServiceDetectionConfig getDSDConfig() {
        // Forwarded to the backing config like the other getters.
        return config.getDSDConfig();
    }

}
