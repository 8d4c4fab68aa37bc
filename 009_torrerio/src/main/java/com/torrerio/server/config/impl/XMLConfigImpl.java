/*
 * Loads server configuration from a directory of XML files into in-memory settings and serves them
 * through the Config interface. The constructor checks the directory and removes leftover cluster
 * control files the first time any instance is built. It then runs a single-file adapter and calls
 * loadConfig. loadConfig parses iserver-system.xml with SystemConfigParser, decrypts stored
 * credentials and, when service storage is XML, parses every service file and resolves set
 * references into copies. Afterwards the constructor builds an XMLConfigWriter that shares
 * configLock, so reload, refurbish and the writer serialise on one lock. Some getters return new
 * lists or copied settings and others hand out the held objects; copy() builds a detached
 * instance, and export copies a chosen subset of the directory.
 */
package com.torrerio.server.config.impl;

import com.google.common.base.MoreObjects;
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
import com.torrerio.server.config.ServiceStorageType;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.server.config.singlefile.SingleFileConfigAdapter;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.rest.repository.MongoDBRepoSetting;
import com.torrerio.services.rest.repository.PostgresRepoSetting;
import com.torrerio.services.rest.repository.RedisRepoSetting;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecureRandomTool;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ini4j.Ini;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * Instances are mutable. reload overwrites fields one at a time under configLock, but the getters
 * read fields without taking that lock, so a caller reading during a reload can see some fields
 * from the new files and some from the old ones.
 */
public class XMLConfigImpl implements Config {

	/**
	 * Replaced wholesale by loadConfig with the parser's map, so keys exist only if the system
	 * file holds them. The constructor makes sure an ehcachePath key is written. getProperties
	 * hands out a copy.
	 */
	private Map<String, String> properties = new HashMap<>();
	/**
	 * This list and the component, provider and interface lists below are replaced only by
	 * loadServiceFiles, which runs when the service storage type is XML. Otherwise they keep their
	 * previous contents, which are empty for a new instance.
	 */
	private List<ComponentSetting> componentSettings = new ArrayList<>();
	/**
	 * After resolveProviderSettings, each set's settings list holds copies of the top-level
	 * provider settings it names, not the raw references parsed from the file.
	 */
	private List<ProviderSettingSet> providerSettingSets = new ArrayList<>();
	private List<ComponentSettingSet> componentSettingSets = new ArrayList<>();
	private List<ProviderSetting> providerSettings = new ArrayList<>();
	private List<InterfaceSetting> interfaceSettings = new ArrayList<>();
	private MetaInfo metaInfo;
	private List<HostInfo> hostInfos = new ArrayList<>();
	private List<ClusterMemberInfo> clusterMemberInfos = new ArrayList<>();
	private List<ReporterSetting> clusterReporters = new ArrayList<>();
	/**
	 * Overwritten only when the parsed cluster token is non-blank, so a reload against a file
	 * without a token keeps the token from the earlier load.
	 */
	private String serviceToken;
	private ClusterServiceConfig clusterServiceConfig = null;
	/**
	 * Its useLocalCluster flag may be derived in loadConfig from the cluster address and the first
	 * host entry when the file leaves it unset.
	 */
	private ClusterSetting clusterSetting = null;
	private List<ClusterServiceFilterTypeInfo> defaultServiceFilters = new ArrayList<>();
	private List<ClusterServiceFilterTypeInfo> serviceFilters = new ArrayList<>();
	/**
	 * Notified in registration order by refurbish. Duplicates are kept, so a listener added twice
	 * is called twice.
	 */
	private List<ConfigListener> listeners = new ArrayList<>();
	/**
	 * Set only after the first loadConfig succeeds. reload and export both read the directory
	 * through this path.
	 */
	private String configPath;
	private SecuritySetting securitySetting;
	private List<StorageSetting> storageSettings = new ArrayList<>();
	private List<OAuthConfig> oAuthConfigs = new ArrayList<>();
	/**
	 * Raw markup text kept as a single string; listOAuthMetas splits it into OAuthMeta objects on
	 * every call.
	 */
	private String oAuthMetas;
	private MobileAccessInfo mobileAccessInfo;
	private IExpressServerInfo iExpressLicenseServer;
	private HarLogConfig harLogConfig;
	private QueryFilterConfig queryFilterConfig;
	/**
	 * Replaced by a freshly built manager at the end of each loadConfig, so the old manager is
	 * never half-rebuilt while callers still hold it.
	 */
	private InstanceInfoManager instanceInfoManager = new InstanceInfoManager();
	/**
	 * Created in the constructor with a reference to this object and given configLock. copy()
	 * gives the copy a writer built from the path alone.
	 */
	private XMLConfigWriter configWriter;
	/**
	 * Its controlToken is carried over from the previous load when the new setting is enabled, so
	 * a reload does not change the token.
	 */
	private ClusterControllableSetting clusterControllableSetting;
	/**
	 * These initial objects only matter for instances that never ran loadConfig, such as the bare
	 * one created inside copy before its fields are assigned.
	 */
	private EmailNotifierSetting emailNotifierSetting = new EmailNotifierSetting();
	private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();
	private String instanceAccessDBConnectString;
	private ScheduledRestartSetting scheduledRestartSetting;
	private ScheduledBackupSetting scheduledBackupSetting;
	private MessageQueueConfig messageQueueConfig;
	private IportalSetting iportalSetting;
	private RelayServiceSetting relayServiceSetting;
	private ProxyNetworkSegmentConfig proxyNetworkSegmentConfig;
	private List<MonitorNodeInfo> monitorNodeInfos = new ArrayList<>();
	private List<AlarmConfig> alarmConfigs = new ArrayList<>();
	private MonitorReceiverConfig monitorReceiverConfig;
	private MonitorSenderConfig monitorSenderConfig;
	private List<TileSourceInfo> iportalTileSourceInfos = new ArrayList<TileSourceInfo>();
	private List<IportalCloudNodeSelectStrategy> iportalCloudNodeSelectStrategies = new ArrayList<>();
	private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;
	private PerformanceStatisticsSetting performanceStatisticsSetting;
	private MultiWorkerSetting multiWorkerSetting;
	private CloudLicenseSetting cloudLicenseSetting;
	private ClassicLicenseSetting classicLicenseSetting;
	// iServer 分布式分析配置
	private DistributeAnalysisSetting processingSetting;
	private SparkServerSetting sparkServerSetting;
	private RepositoryConfig repositoryConfig;
	/**
	 * Static, so it is shared by every instance in the class loader. It is turned off for good by
	 * the first cleanupControlFiles call.
	 */
	private static volatile boolean cleanupPending = true;
	/**
	 * Shared with the writer through setLock. Because it is reentrant, a listener running inside
	 * refurbish on the same thread can call reload without blocking on itself.
	 */
	private final ReentrantLock configLock = new ReentrantLock();
	private DataStorageSetting dataStorageSetting;
	// 服务存储方式
	private ServiceStorageInfo serviceStorageInfo;
	// 消息队列配置
	private MQInfo mqInfo;
	// Web许可配置
	private WebLicenseSetting webLicenseSetting;
	// 许可模式
	private LicenseMode licenseMode;
	private EduLicenseSetting eduLicenseSetting;
	// dsp配置
	private DependencyServiceDetectionConfig dependencyServiceDetectionConfig;
	// GIS 站点配置
	private GISSiteConfig gisSiteConfig;
	// 服务实例配置
	private ServiceInstanceManager serviceInstanceManager;
	// 账户合规相关配置
	private Map<String, List<AccountInfoRuleSetting>> accountInfoRuleSettings;

	/**
	 * Names that shouldExport always accepts, whatever the other export rules say.
	 */
	private final List<String> protectedFiles = Arrays.asList("shiro.ini", "iserver-system.xml");
	/**
	 * Resolved against the configuration directory in loadConfig; the bundled defaults come from a
	 * separate classpath resource.
	 */
	private final String accountInfoRulesPath = "config/accountInfoComplianceRules.xml";
	/**
	 * Filled at the start of each export call. shouldExport reads it, so it must be set before
	 * shouldExport runs.
	 */
	private List<String> exportDbFiles = null;

	private String serviceLanguage;

	/**
	 * Supplies localised log and exception texts by ServerConfigResource keys. It is shared by
	 * every instance and by the logger below.
	 */
	private static final ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
	private static final LocLogger logger = LogUtil.getLocLogger(XMLConfigImpl.class, resourceManager);

	/**
	 * May stay null when the system file has no upload section. getUploadFileSetting then returns
	 * a new default object instead.
	 */
	private UploadFileSetting uploadFileSetting;

	/**
	 * Package-private and does no file access. copy() uses it to get an instance whose fields hold
	 * only their initializer values before it assigns them.
	 */
	XMLConfigImpl() {
	}

	/**
	 * 构造函数，只用传入一个配置文件的所在目录作为配置路径
	 *
	 * @param configPath
	 * @throws InvalidConfigException
	 */
	public XMLConfigImpl(String configPath) throws InvalidConfigException {
		// A null path fails with IllegalArgumentException before any disk access. The later
		// directory problems raise the checked InvalidConfigException instead.
		if (configPath == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NULL));
		}

		File configDir = new File(configPath);
		// Existence is checked before the cleanup runs, but the directory test comes after it, so
		// cleanup may run against a path that is then rejected as not a directory.
		if (!configDir.exists()) {
			throw new InvalidConfigException(resourceManager
					.getMessage(ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTEXIT, configPath));
		}

		if (cleanupPending) {// 如果在迭代中有切换集群成员或变成集群控制端的操作时，之前可能会留下集群相关的控制文件，在启动之前将其清理掉
			cleanupControlFiles(configDir);
		}

		if (!configDir.isDirectory()) {
			throw new InvalidConfigException(resourceManager
					.getMessage(ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTDIRECTORY, configPath));
		}

		// Runs before the system file is looked for, so anything the adapter writes into the
		// directory is already in place when iserver-system.xml is checked and parsed.
		new SingleFileConfigAdapter(configPath).adapte();

		File systemFile = new File(configDir, "iserver-system.xml");

		// loadConfig repeats this check and also requires a regular file, so a directory named
		// iserver-system.xml passes here but fails there.
		if (!systemFile.exists()) {
			throw new InvalidConfigException(
					resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_SYSTEMFILE_NOTEXIST));
		}

		// Fields are filled before configPath and the writer are set. If parsing throws, the
		// constructor fails and no writer is created.
		loadConfig(configDir);

		this.configPath = configPath;
		// The writer gets this instance, presumably so it can reach the loaded settings; the lock
		// handed to it next makes writer operations and reload/refurbish mutually exclusive.
		configWriter = new XMLConfigWriter(configPath, this);
		// 将锁注入 writer，让二者的操作可以共享同一把锁
		configWriter.setLock(this.configLock);

		// 在这里把ehcachePath加入到配置文件的properties中，实现一个可重复使用的唯一ehcachePath

		final String EHCACHE_PATH = "ehcachePath";
		//如果当前配置文件中不存在ehcachePath
		if (!this.properties.containsKey(EHCACHE_PATH)) {
			//获取一个随机Id
			String ehcachePathId = UUID.randomUUID().toString();
			//创建Map实例，保存KV键值对，通过configWriter实例，调用addGlobalProperties方法，写到配置文件中
			Map<String, String> map = new HashMap<String, String>();
			// A random UUID becomes the cache path id only the first time. Later starts find the
			// key in the file and reuse it, so the path stays the same across restarts.
			map.put(EHCACHE_PATH, ehcachePathId);
			this.configWriter.addGlobalProperties(map);
		}
		// Publishes the value into a static field of Tool that is shared process-wide, so the last
		// constructed instance decides the cache path.
		Tool.EHCACHE_PATH = this.properties.get(EHCACHE_PATH);
	}

	/**
	 * 清理集群相关的控制文件，只执行一次
	 *
	 * @param configDir
	 */
	private static synchronized void cleanupControlFiles(File configDir) {
		// Checked again inside the synchronized method because the caller tests the volatile flag
		// without holding the class lock, and two constructors may both see it as true.
		if (!cleanupPending) {
			return; // 只会清理一次
		}

		// The flag is cleared before the deletes. deleteQuietly reports failure by returning false
		// rather than throwing, so the cleanup is never retried in this class loader.
		cleanupPending = false; // 清理只做一次

		FileUtils.deleteQuietly(new File(configDir, "iserver-services-interfaces-controler.xml"));
		FileUtils.deleteQuietly(new File(configDir, "iserver-services-controler.xml"));
	}

	/**
	 * Rebuilds each provider set so that its entries are copies of the top-level provider settings
	 * of the same name, keeping the enabled flag written in the set. For example, a set entry
	 * {name "p", enabled false} naming a top-level "p" that is enabled becomes a full copy of "p"
	 * with enabled false. Null entries and entries without a name are skipped silently; names with
	 * no match are logged and dropped.
	 */
	private void resolveProviderSettings() throws InvalidConfigException {
		if (providerSettingSets == null) {
			return;
		}

		for (ProviderSettingSet set : providerSettingSets) {
			if (set == null || set.settings == null) {
				continue;
			}

			List<ProviderSetting> tempProviderSettings = new ArrayList<>();
			for (ProviderSetting settingRef : set.settings) {
				if (settingRef == null || settingRef.name == null) {
					continue;
				}

				// The search goes through listProviderSettings, which copies the list each time.
				// With duplicate names, the first one in file order wins.
				ProviderSetting refedSetting = findProviderSetting(settingRef.name, this);

				if (refedSetting == null) {
					logger.warn(
							resourceManager.getMessage(
									ServerConfigResource.XMLCONFIGIMPL_LOADPROVIDERSET_PROVIDERSETTING_NOTEXIST,
									settingRef.name));
					continue;
				}

				// Copying keeps the set's enabled flag from leaking into the shared top-level
				// setting that other sets may also name.
				ProviderSetting tempProviderSetting = refedSetting.copy();
				tempProviderSetting.enabled = settingRef.enabled;

				tempProviderSettings.add(tempProviderSetting);
			}

			// The set object is changed in place, so anyone already holding this set sees the
			// resolved list.
			set.settings = tempProviderSettings;
		}
	}

	/**
	 * Linear search by exact, case-sensitive name. It returns the held object rather than a copy,
	 * and null when no entry matches or the list is null.
	 */
	private ProviderSetting findProviderSetting(String name, Config config) {
		if (config.listProviderSettings() == null) {
			return null;
		}

		for (ProviderSetting setting : config.listProviderSettings()) {
			if (setting != null && setting.name != null && setting.name.equals(name)) {
				return setting;
			}
		}

		return null;
	}

	@Override
	public void refurbish() throws InvalidConfigException {
		// With no listeners the method returns without taking configLock, so this path can never
		// block on a writer holding the lock.
		if (listeners.isEmpty()) {
			return;
		}

		this.configLock.lock();
		try {
			// A listener that throws stops the loop. Later listeners are not called, the exception
			// propagates to the caller, and the finally block still releases the lock.
			for (ConfigListener listener : listeners) {
				if (listener == null) {
					continue;
				}

				listener.handleChange(this);
			}
		} finally {
			this.configLock.unlock();
		}
	}

	@Override
	public void reload() throws InvalidConfigException {
		// Re-parses the directory in place under the lock but notifies no listener; callers that
		// need listeners informed must call refurbish afterwards. If loadConfig throws part way,
		// the fields assigned before the failure keep their new values.
		this.configLock.lock();
		try {
			this.loadConfig(new File(this.configPath));
		} finally {
			this.configLock.unlock();
		}
	}

	@Override
	public List<ComponentSetting> listComponentSettings() {
		// A shallow copy: callers may add to or remove from the list freely, but the
		// ComponentSetting objects inside are the held ones.
		return new ArrayList<>(componentSettings);
	}

	@Override
	public List<ComponentSettingSet> listComponentSettingSets() {
		return new ArrayList<>(componentSettingSets);
	}

	@Override
	public List<ProviderSetting> listProviderSettings() {
		return new ArrayList<>(providerSettings);
	}

	@Override
	public List<ProviderSettingSet> listProviderSettingSets() {
		return new ArrayList<>(providerSettingSets);
	}

	@Override
	public List<InterfaceSetting> listInterfaceSettings() {
		return new ArrayList<>(interfaceSettings);
	}

	@Override
	public List<ClusterMemberInfo> getClusterMemberInfos() {
		// Unlike the list methods above, this returns the held list itself, so changes by the
		// caller alter this configuration.
		return this.clusterMemberInfos;
	}

	@Override
	public List<StorageSetting> getStorageSettings() {
		return storageSettings;
	}

	@Override
	public StorageSetting getStorageSetting(String storageID) {
		// Returns the first setting whose id equals storageID, or null when none does.
		for (StorageSetting setting : storageSettings) {
			if (setting.id.equals(storageID)) {
				return setting;
			}
		}

		return null;
	}

	@Override
	public List<HostInfo> getHostInfos() {
		List<HostInfo> temp = new ArrayList<>(hostInfos);
		return temp;
	}

	@Override
	public ComponentSettingSet getComponentSettingSet(String name) {
		// Returns the held set object, not a copy, unlike getProviderSettingSet below.
		ComponentSettingSet set = null;
		for (ComponentSettingSet componentSettingSet : componentSettingSets) {
			if (componentSettingSet.name != null && componentSettingSet.name.equals(name)) {
				set = componentSettingSet;
				break;
			}
		}
		return set;
	}

	@Override
	public ProviderSetting getProviderSetting(String name) {
		ProviderSetting setting = null;
		for (ProviderSetting providerSetting : providerSettings) {
			if (providerSetting.name.equals(name)) {
				setting = providerSetting;
				break;
			}
		}
		// The caller receives a copy, so editing the result does not change the loaded
		// configuration; an unknown name yields null.
		return setting == null ? null : setting.copy();
	}

	@Override
	public ProviderSettingSet getProviderSettingSet(String name) {
		ProviderSettingSet set = null;
		for (ProviderSettingSet providerSettingSet : providerSettingSets) {
			if (providerSettingSet.name.equals(name)) {
				set = providerSettingSet;
				break;
			}
		}

		return set == null ? null : set.copy();
	}

	@Override
	public List<ProviderSetting> getProviderSettings(String setName) {
		List<ProviderSetting> settings = new ArrayList<>();
		// Goes through getProviderSettingSet, so the settings come from set.copy(). An unknown set
		// name or a set without settings yields an empty list, never null.
		ProviderSettingSet providerSettingSet = getProviderSettingSet(setName);
		if (providerSettingSet != null && providerSettingSet.settings != null) {
			settings.addAll(providerSettingSet.settings);
		}
		return settings;
	}

	@Override
	public InterfaceSetting getInterfaceSetting(String name) {
		InterfaceSetting setting = null;
		for (InterfaceSetting interfaceSetting : interfaceSettings) {
			if (interfaceSetting.name != null && interfaceSetting.name.equals(name)) {
				setting = interfaceSetting;
				break;
			}
		}
		return setting;
	}

	@Override
	public ComponentSetting getComponentSetting(String name) {
		ComponentSetting setting = null;
		for (ComponentSetting componentSetting : componentSettings) {
			if (componentSetting.name != null && componentSetting.name.equals(name)) {
				setting = componentSetting;
				break;
			}
		}

		return setting;
	}

	@Override
	public List<ComponentSetting> getComponentSettings(String name) {
		// Unlike getProviderSettings, this returns null, not an empty list, when no set matches or
		// the matching set has a null settings list.
		List<ComponentSetting> list = null;

		for (ComponentSettingSet set : componentSettingSets) {
			if (set.name != null && set.name.equals(name) && set.settings != null) {
				list = new ArrayList<>();
				list.addAll(set.settings);
				break;
			}
		}

		return list;
	}

	@Override
	public MetaInfo getConfigMetaInfo() {
		return metaInfo;
	}

	@Override
	public void addListener(ConfigListener listener) {
		// Null is rejected here so that refurbish never meets a null listener added through this
		// method.
		if (listener == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_ADDLISTENER_LISTENER_NULL));
		}

		listeners.add(listener);
	}

	public String getConfigPath() {
		return this.configPath;
	}

	@Override
	public ClusterServiceConfig getClusterServiceConfig() {
		return clusterServiceConfig;
	}

	@Override
	public List<ReporterSetting> getRepoterSettings() {
		return new ArrayList<>(clusterReporters);
	}

	@Override
	public String getServiceToken() {
		return this.serviceToken;
	}

	@Override
	public ClusterSetting getClusterSetting() {
		return this.clusterSetting;
	}

	@Override
	public ClusterControllableSetting getClusterControllableSetting() {
		// Builds a new ClusterControllableSetting from the held one on every call, so callers
		// cannot change the held setting or its control token through the result.
		return new ClusterControllableSetting(clusterControllableSetting);
	}

	@Override
	public Map<String, String> getProperties() {
		// A new HashMap each time, so callers may modify the result without affecting later reads.
		Map<String, String> result = new HashMap<>();
		result.putAll(this.properties);
		return result;
	}

	/**
	 * 返回配置文件中设定的服务过滤器
	 */
	@Override
	public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
		return new ArrayList<>(serviceFilters);
	}

	@Override
	public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
		return new ArrayList<>(defaultServiceFilters);
	}

	@Override
	public SecuritySetting getSecuritySetting() {
		// Returns a copy made by SecuritySetting.copy, or null when the system file had no
		// security setting.
		return securitySetting == null ? null : securitySetting.copy();
	}

	@Override
	public MobileAccessInfo getMobileAccessInfo() {
		return this.mobileAccessInfo;
	}

	@Override
	public IExpressServerInfo getiExpressLicenseServer() {
		// Each call first runs refurbish, so every listener is notified under configLock before
		// the license server info is returned. An InvalidConfigException from a listener is only
		// logged.
		try {
			this.refurbish();
		} catch (InvalidConfigException e) {
			logger.warn("Exception", e);
		}
		return this.iExpressLicenseServer;
	}

	@Override
	public HarLogConfig getHarLogConfig() {
		return this.harLogConfig;
	}

	@Override
	public QueryFilterConfig getQueryFilterConfig() {
		return this.queryFilterConfig;
	}

	@Override
	public Config copy() {
		// Produces a detached instance without reading the disk. Lists become new lists that share
		// their elements. clusterSetting, clusterServiceConfig, metaInfo, emailNotifierSetting,
		// messageQueueConfig, both scheduled settings, securitySetting, controllable setting and
		// each storage setting are copied; other setting objects are shared by reference. Fields
		// not assigned here keep their initializer values; for example oAuthConfigs stays empty
		// and serviceStorageInfo stays null.
		XMLConfigImpl temp = new XMLConfigImpl();

		temp.alarmConfigs = new ArrayList<>(this.alarmConfigs);
		temp.clusterControllableSetting = this.getClusterControllableSetting();
		temp.clusterSetting = this.clusterSetting == null ? null : this.clusterSetting.copy();
		temp.clusterServiceConfig = this.clusterServiceConfig == null ? null : this.clusterServiceConfig.copy();
		temp.clusterReporters = new ArrayList<>(this.clusterReporters);
		temp.serviceToken = this.serviceToken;
		temp.clusterMemberInfos = new ArrayList<>(this.clusterMemberInfos);
		temp.componentSettings = new ArrayList<>(this.componentSettings);
		temp.componentSettingSets = new ArrayList<>(this.componentSettingSets);
		temp.configPath = this.configPath;
		temp.dataStorageSetting = this.dataStorageSetting;
		temp.defaultServiceFilters = new ArrayList<>(this.defaultServiceFilters);
		temp.emailNotifierSetting = this.emailNotifierSetting.copy();
		temp.harLogConfig = this.getHarLogConfig();
		temp.hostInfos = new ArrayList<>(this.hostInfos);
		temp.instanceAccessDBConnectString = this.getInstanceAccessDBConnectString();
		temp.instanceInfoManager = new InstanceInfoManager(this.instanceInfoManager);
		temp.interfaceSettings = new ArrayList<>(this.interfaceSettings);
		temp.iportalCloudNodeSelectStrategies = new ArrayList<>(this.iportalCloudNodeSelectStrategies);
		temp.iportalSetting = this.iportalSetting;
		temp.iportalTileSourceInfos = new ArrayList<>(this.iportalTileSourceInfos);
		temp.listeners = new ArrayList<>(this.listeners);
		temp.listeners = new ArrayList<>(this.listeners);
		// messageQueueConfig and the two scheduled settings below are dereferenced without a null
		// check, so copy() expects an instance on which loadConfig has set them.
		temp.messageQueueConfig = this.messageQueueConfig.copy();
		temp.metaInfo = this.metaInfo == null ? null : this.metaInfo.copy();
		temp.mobileAccessInfo = this.getMobileAccessInfo();
		temp.monitorReceiverConfig = this.monitorReceiverConfig;
		temp.monitorSenderConfig = this.monitorSenderConfig;
		temp.monitorRecordDSCPInfo = this.monitorRecordDSCPInfo;
		temp.monitorNodeInfos = new ArrayList<>(this.monitorNodeInfos);
		temp.multiWorkerSetting = this.multiWorkerSetting;
		temp.cloudLicenseSetting = this.cloudLicenseSetting;
		temp.processingSetting = this.processingSetting;
		temp.sparkServerSetting = this.sparkServerSetting;
		temp.classicLicenseSetting = this.classicLicenseSetting;
		temp.performanceStatisticsSetting = this.getPerformanceStatisticsSetting();
		// The copy's own initializer map receives the entries, so later edits to either map do not
		// affect the other.
		temp.properties.putAll(this.properties);
		temp.providerSettings = new ArrayList<>(this.providerSettings);
		temp.providerSettingSets = new ArrayList<>(this.providerSettingSets);
		temp.queryFilterConfig = this.getQueryFilterConfig();
		temp.repositoryConfig = this.getRepositoryConfig();
		temp.relayServiceSetting = this.relayServiceSetting;
		temp.proxyNetworkSegmentConfig = this.proxyNetworkSegmentConfig;
		temp.scheduledRestartSetting = this.scheduledRestartSetting.copy();
		temp.scheduledBackupSetting = this.scheduledBackupSetting.copy();
		temp.securitySetting = this.getSecuritySetting();
		temp.serviceFilters = new ArrayList<>(this.serviceFilters);
		temp.serviceLanguage = this.serviceLanguage;
		temp.uploadFileSetting = this.uploadFileSetting;
		temp.gisSiteConfig = this.gisSiteConfig;

		// Each storage setting is rebuilt through its copy constructor, so the copy's storage
		// settings are separate objects from these.
		if (this.storageSettings != null) {
			temp.storageSettings = new ArrayList<>();
			this.storageSettings.forEach(setting -> {
				temp.storageSettings.add(new StorageSetting(setting));
			});
		}

		try {
			// Unlike the constructor, the writer is built from the path alone, without this copy
			// and without setLock, so it shares no lock with the copy.
			temp.configWriter = new XMLConfigWriter(this.configPath);
		} catch (InvalidConfigException e) {
			// copy() declares no checked exception, so a writer construction failure surfaces as
			// an unchecked RuntimeException that wraps the cause.
			throw new RuntimeException(e);
		}

		temp.oAuthMetas = this.oAuthMetas;

		return temp;
	}

	/**
	 * These package-private setters store the given list by reference, with no copy, so the caller
	 * and this configuration share it afterwards.
	 */
	void setComponentSettings(List<ComponentSetting> componentSettings) {
		this.componentSettings = componentSettings;
	}

	void setProviderSettingSets(List<ProviderSettingSet> providerSettingSets) {
		this.providerSettingSets = providerSettingSets;
	}

	void setComponentSettingSets(List<ComponentSettingSet> componentSettingSets) {
		this.componentSettingSets = componentSettingSets;
	}

	void setProviderSettings(List<ProviderSetting> providerSettings) {
		this.providerSettings = providerSettings;
	}

	void setInterfaceSettings(List<InterfaceSetting> interfaceSettings) {
		this.interfaceSettings = interfaceSettings;
	}

	void setMetaInfo(MetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	void setHostInfos(List<HostInfo> hostInfos) {
		this.hostInfos = hostInfos;
	}

	/**
	 * Re-reads the whole directory, assigning each field from its parser in turn. Fields whose
	 * source file is absent keep their previous values.
	 */
	private void loadConfig(File configDir) throws InvalidConfigException {
		// Instances are collected into this temporary manager and swapped in only after service
		// files are processed, so the live manager is never half-built.
		InstanceInfoManager tempInstanceInfoManager = new InstanceInfoManager();
		File systemFile = new File(configDir, "iserver-system.xml");

		// 解析 configPath 目录下的 iserver-system.xml 文件
		if (!systemFile.exists() || !systemFile.isFile()) {
			throw new InvalidConfigException(
					resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_SYSTEMFILE_NOTEXIST));
		}

		// parse() must run before any getter below reads parsed values from the parser.
		SystemConfigParser configParser = new SystemConfigParser(systemFile);
		configParser.parse();
		this.metaInfo = configParser.getMetaInfo();
		this.hostInfos = configParser.getHostInfos();
		this.securitySetting = configParser.getSecuritySetting();

		// Used below without a null check, both for credential decryption and for the XML storage
		// test, so the parser must always supply it.
		this.serviceStorageInfo = configParser.getServiceStorageInfo();

		// Credentials are decrypted only when a security setting exists, a token key is available,
		// connection info is present and the password is not blank; otherwise they stay as stored.
		if (this.securitySetting != null && EncryptionManager.getInstance().getTokenKey() != null
				&& serviceStorageInfo.connInfo != null
				&& StringUtils.isNotBlank(serviceStorageInfo.connInfo.password)) {
			// decryptValue hands back its input unchanged when decryption fails, so a plaintext
			// username passes through as is.
			serviceStorageInfo.connInfo.username = this.decryptValue(EncryptionManager.getInstance().getTokenKey(),
					serviceStorageInfo.connInfo.username);
			String decryptedPassword = this.decryptValue(EncryptionManager.getInstance().getTokenKey(),
					serviceStorageInfo.connInfo.password);
			// If token decryption gave back the stored password unchanged while that value still
			// counts as encrypted, the whole connection info is decrypted by SensitiveFieldUtil
			// instead. For example, a token-decryption failure on an encrypted password takes this
			// branch, while a successful decryption stores the result directly.
			if (StringUtils.equals(serviceStorageInfo.connInfo.password, decryptedPassword)
					&& StringEncryptionUtil.isEncrypted(serviceStorageInfo.connInfo.password)) {
				SensitiveFieldUtil.decrypt(serviceStorageInfo.connInfo);
			} else {
				serviceStorageInfo.connInfo.password = decryptedPassword;
			}
		}
		this.serviceInstanceManager = configParser.getServiceInstanceManager();

		this.mqInfo = configParser.getMQInfo();
		this.webLicenseSetting = configParser.getWebLicenseSetting();
		this.licenseMode = configParser.getLicenseMode();
		// A non-blank BSLICENSE_SERVER environment variable overrides the file: the license mode
		// becomes WebLicense and the URL is set, creating a WebLicenseSetting if the file had
		// none.
		String bsLicenseServer = System.getenv("BSLICENSE_SERVER");
		if (StringUtils.isNotBlank(bsLicenseServer)) {
			licenseMode = LicenseMode.WebLicense;
			if (webLicenseSetting == null) {
				webLicenseSetting = new WebLicenseSetting();
			}
			webLicenseSetting.url = bsLicenseServer;
		}

		this.eduLicenseSetting = configParser.getEduLicenseSetting();

		this.uploadFileSetting = configParser.getUploadFileSetting();
		this.clusterServiceConfig = configParser.getClusterServiceConfig();
		this.clusterSetting = configParser.getClusterSetting();

		// 未指定是否使用本地集群时，根据集群地址判断
		if (this.clusterSetting.useLocalCluster == null && this.hostInfos.size() > 0) {
			try {
				// Any failure in this block sends control to the catch below, including a first
				// host entry that is not a WebappHostInfo or a malformed address.
				WebappHostInfo webappHostInfo = (WebappHostInfo) this.hostInfos.get(0);
				if (this.clusterSetting.address != null) {
					URL clusterUrl = new URL(this.clusterSetting.address);
					// 集群地址是本机地址，集群上下文地址以服务器上下文配置路径结尾，且端口是本地端口
					this.clusterSetting.useLocalCluster = (clusterUrl.getHost().equals("localhost")
							|| clusterUrl.getHost().equals("127.0.0.1")
							|| clusterUrl.getHost().equals(Tool.getLocalHostIP()))
							&& this.clusterSetting.address.endsWith(webappHostInfo.uriBase + "/cluster")
							&& clusterUrl.getPort() == webappHostInfo.port;
				}

			} catch (Exception e) {
				// An unparsable setup is treated as a remote cluster rather than left
				// undetermined.
				this.clusterSetting.useLocalCluster = false;
				logger.warn(resourceManager
						.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_CLUSTERSETTING_ADDRESS_INVALID));
			}
		}

		this.clusterReporters = configParser.getClusterReporters();
		if (StringUtils.isNotBlank(configParser.getClusterServiceToken())) {
			this.serviceToken = configParser.getClusterServiceToken();
		}

		this.clusterMemberInfos = configParser.getClusterMemberInfos();
		this.serviceFilters = configParser.getServiceFilters();
		this.defaultServiceFilters = configParser.getDefaultServiceFilters();
		// Replaced wholesale, so the ehcachePath key comes back only from the file, where the
		// constructor's writer call placed it.
		this.properties = configParser.getProperties();
		this.storageSettings = configParser.getStorageSettings();
		// 解密切片源中的敏感字段
		for (StorageSetting storageSetting : this.storageSettings) {
			// Sensitive fields of each tile source are decrypted in place on the parsed objects;
			// null entries and entries without a tile source are skipped.
			if (storageSetting != null && storageSetting.tileSourceInfo != null) {
				SensitiveFieldUtil.decrypt(storageSetting.tileSourceInfo);
			}
		}
		oAuthConfigs = configParser.getOAuthConfigs();
		this.oAuthMetas = configParser.getOAuthMetas();
		this.mobileAccessInfo = configParser.getMobileAccessInfo();
		this.iExpressLicenseServer = configParser.getIExpressServerInfo();
		this.harLogConfig = configParser.getHarLogConfig();
		this.queryFilterConfig = configParser.getQueryFilterConfig();
		// Keeps the control token stable across reloads. On the first load the old setting is
		// null, so an enabled setting gets a fresh random token. Later loads reuse the previous
		// token, and a new one is drawn only when the old token is blank. A disabled setting keeps
		// whatever token the parser gave it.
		String oldControlToken = null;
		if (this.clusterControllableSetting != null) {
			oldControlToken = this.clusterControllableSetting.controlToken;
		}
		this.clusterControllableSetting = configParser.getControllableSetting();
		if (this.clusterControllableSetting.enabled) {
			if (StringUtils.isBlank(oldControlToken)) {
				oldControlToken = SecureRandomTool.getInstance().getTokenKey();
			}

			this.clusterControllableSetting.controlToken = oldControlToken;
		}

		this.serviceLanguage = configParser.getServiceLanguage();
		this.scheduledRestartSetting = configParser.getScheduledRebootSetting();
		this.scheduledBackupSetting = configParser.getScheduledBackupSetting();
		this.messageQueueConfig = configParser.getMessageQueueConfig();
		this.emailNotifierSetting = configParser.getEmailNotifierSetting();
		this.performanceStatisticsSetting = configParser.getPerformanceStatisticsSetting();
		this.proxyAliasesSetting = configParser.getProxyAliasesSetting();
		this.instanceAccessDBConnectString = configParser.getInstanceAccessDBConnectString();
		this.relayServiceSetting = configParser.getRelayServiceSetting();
		this.proxyNetworkSegmentConfig = configParser.getProxyNetworkSegmentConfig();
		this.multiWorkerSetting = configParser.getMultiWorkerSetting();
		this.cloudLicenseSetting = configParser.getCloudLicenseSetting();
		this.processingSetting = configParser.getSparkJobSetting();
		this.sparkServerSetting = configParser.getSparkServerSetting();
		this.classicLicenseSetting = configParser.getLicenseSetting();
		this.repositoryConfig = configParser.getRepositoryConfig();
		this.dependencyServiceDetectionConfig = configParser.getDSPConfig();
		this.gisSiteConfig = configParser.getGisSiteConfig();
		// Repository credentials follow the same gate as the service storage ones, but no
		// non-blank password is required, because decryptValue passes blank values through.
		// Settings of other repository types are left untouched.
		if (this.securitySetting != null && EncryptionManager.getInstance().getTokenKey() != null
				&& repositoryConfig != null && repositoryConfig.setting != null) {
			if (repositoryConfig.setting instanceof MongoDBRepoSetting) {
				MongoDBRepoSetting setting = (MongoDBRepoSetting) repositoryConfig.setting;
				setting.password = this.decryptValue(EncryptionManager.getInstance().getTokenKey(), setting.password);
				setting.username = this.decryptValue(EncryptionManager.getInstance().getTokenKey(),
						setting.username);
			} else if (repositoryConfig.setting instanceof RedisRepoSetting) {
				RedisRepoSetting setting = (RedisRepoSetting) repositoryConfig.setting;
				setting.password = this.decryptValue(EncryptionManager.getInstance().getTokenKey(), setting.password);
				setting.username = this.decryptValue(EncryptionManager.getInstance().getTokenKey(),
						setting.username);
			} else if (repositoryConfig.setting instanceof PostgresRepoSetting) {
				PostgresRepoSetting setting = (PostgresRepoSetting) repositoryConfig.setting;
				setting.password = this.decryptValue(EncryptionManager.getInstance().getTokenKey(), setting.password);
				setting.username = this.decryptValue(EncryptionManager.getInstance().getTokenKey(),
						setting.username);
			}
		}
		// For any other storage type, the service setting lists keep their previous contents,
		// while instanceInfoManager is still replaced by the empty temporary manager below.
		if (ServiceStorageType.XML.equals(this.serviceStorageInfo.type)) {
			// 加载配置文件夹下配置服务的文件
			this.loadServiceFiles(configDir, tempInstanceInfoManager);
		}
		this.instanceInfoManager = tempInstanceInfoManager;

		File iportalConfigFile = new File(configDir, "iportal.xml");
		IportalSettingParser iportalSettingParser = null;

		// The portal file is read only for the iPortal product type; for other types
		// iportalSetting keeps its previous value.
		if (ProductTypeUtil.getProductType() == ProductTypeUtil.ProductType.iPortal) {
			if (iportalConfigFile != null && iportalConfigFile.exists() && iportalConfigFile.isFile()) {
				iportalSettingParser = new IportalSettingParser(iportalConfigFile);
			} else {
				// A missing file is logged and replaced by the bundled default from the context
				// class loader, written into the configuration directory and then parsed from
				// there.
				logger.warn(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_IPORTALFILE_NOTEXIST,
						iportalConfigFile));
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				String inputFileName = "com/torrerio/server/config/default_iportal.xml";
				InputStream inputStream = loader.getResourceAsStream(inputFileName);
				try {
					byte[] byteArray = IOUtils.toByteArray(inputStream);
					FileUtils.writeByteArrayToFile(iportalConfigFile, byteArray);
					iportalSettingParser = new IportalSettingParser(iportalConfigFile);
				} catch (IOException e) {
					// If writing the default to disk fails, a second stream is opened on the same
					// resource and parsed directly, so the setting is still loaded even though no
					// file is created.
					InputStream defaultInputStream = loader.getResourceAsStream(inputFileName);
					iportalSettingParser = new IportalSettingParser(defaultInputStream, inputFileName);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			}

			// Reached with a parser on every path above, whether it came from the existing file,
			// the written default or the classpath resource.
			iportalSettingParser.parse();
			this.iportalSetting = iportalSettingParser.getIportalSetting();
		}

		File monitorConfigFile = new File(configDir, "iportal-monitor.xml");
		// The monitor file is parsed whenever present. Most of its values are kept only for the
		// iPortal product type, but the sender config is kept for any product.
		if (monitorConfigFile.exists() && monitorConfigFile.isFile()) {
			MonitorConfigParse configParser1 = new MonitorConfigParse(monitorConfigFile);
			configParser1.parse();
			if (ProductTypeUtil.getProductType() == ProductTypeUtil.ProductType.iPortal) {
				this.monitorRecordDSCPInfo = configParser1.getMonitorRecordDSCPInfo();
				this.monitorNodeInfos = configParser1.getMonitorNodeInfos();
				this.alarmConfigs = configParser1.getAlarmConfigs();
				this.monitorReceiverConfig = configParser1.getMonitorReceiverConfig();
				this.iportalTileSourceInfos = configParser1.getIportalTileSourceInfos();
				this.iportalCloudNodeSelectStrategies = configParser1.getIportalCloudNodeSelectStrategies();
			}
			this.monitorSenderConfig = configParser1.getMonitorSenderConfig();
		}

		File storageConfigFile = new File(configDir, "iportal-storage.xml");
		if (storageConfigFile.exists() && storageConfigFile.isFile()) {
			DataStorageSettingParser configParser1 = new DataStorageSettingParser(storageConfigFile);
			configParser1.parse();
			this.dataStorageSetting = configParser1.getDataStorageSetting();
		}
		File accountInfoRulesFile = new File(configDir, accountInfoRulesPath);
		// The rules file is parsed when the path exists. When it is absent,
		// accountInfoRuleSettings keeps its previous value, which is null on a new instance.
		if (accountInfoRulesFile.exists() || accountInfoRulesFile.isFile()) {
			AccountInfoRuleConfigParser configParser1 = new AccountInfoRuleConfigParser(accountInfoRulesFile);
			configParser1.parse();
			this.accountInfoRuleSettings = configParser1.getAccountInfoRuleSettings();
			// Only keys whose list is missing or empty are filled from the bundled defaults. For
			// example, with A holding two rules and B empty in the file, and A, B, C in the
			// defaults, B and C come from the defaults while A keeps the file's rules.
			if (!configParser1.allRuleLoaded()) {
				// 补齐未加载的规则
				Map<String, List<AccountInfoRuleSetting>> defaultValues = this.loadDefaultAccountInfoRules();
				for (Map.Entry<String, List<AccountInfoRuleSetting>> entry : defaultValues.entrySet()) {
					if (CollectionUtils.isEmpty(this.accountInfoRuleSettings.get(entry.getKey()))) {
						this.accountInfoRuleSettings.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
	}

	/**
	 * Parses the bundled default rules from the context class loader on every call; nothing is
	 * cached between reloads.
	 */
	private Map<String, List<AccountInfoRuleSetting>> loadDefaultAccountInfoRules() throws InvalidConfigException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String inputFileName = "com/torrerio/server/config/default_accountInfoComplianceRules.xml";
		InputStream inputStream = loader.getResourceAsStream(inputFileName);
		AccountInfoRuleConfigParser parser = new AccountInfoRuleConfigParser(inputStream, inputFileName);
		parser.parse();
		return parser.getAccountInfoRuleSettings();
	}

	private void loadServiceFiles(File configDir, InstanceInfoManager tempInstanceInfoManager)
			throws InvalidConfigException {
		List<ProviderSetting> _providerSettings = new ArrayList<>();
		List<ProviderSettingSet> _providerSettingSets = new ArrayList<>();
		List<ComponentSetting> _componentSettings = new ArrayList<>();
		List<ComponentSettingSet> _componentSettingSets = new ArrayList<>();
		List<InterfaceSetting> _interfaceSettings = new ArrayList<>();
		// The finder depends on whether the controllable mode was enabled by the system file read
		// just before, so loadConfig must set clusterControllableSetting before calling this.
		File[] serviceFiles = (clusterControllableSetting.enabled ? new ControllableModeServiceFilesFinder()
				: new DefaultServiceFilesFinder()).listServiceFiles(configDir);

		for (File file : serviceFiles) {
			// Entries that are not regular files, such as directories the finder returns, are
			// skipped here and again skipped by the instance manager loop.
			if (!file.isFile()) {
				continue;
			}

			ServiceConfigParser parser = new ServiceConfigParser(file);
			parser.parse();
			// Through appendAll, the first non-empty list returned by a parser becomes the
			// accumulator itself, and later files append into it.
			_providerSettings = appendAll(_providerSettings, parser.getProviderSettings());
			// This loop walks the whole accumulated list, not only this file's providers, so with
			// three files the first file's providers pass through encryptOrDecrypt three times.
			for (int i = 0; i < _providerSettings.size(); ++i) {
				_providerSettings.set(i, EncryptAndDecryptUtil.encryptOrDecrypt(_providerSettings.get(i),
						EncryptionManager.getInstance().getTokenKey(), true));
			}
			_interfaceSettings = appendAll(_interfaceSettings, parser.getInterfaceSettings());
			_componentSettings = appendAll(_componentSettings, parser.getComponentSettings());
			_providerSettingSets = appendAll(_providerSettingSets, parser.getProviderSettingSets());
			_componentSettingSets = appendAll(_componentSettingSets, parser.getComponentSettingSets());
		}

		// The fields are assigned before the instance manager and the resolve steps run, because
		// those read the settings through these fields and
		// listComponentSettings/listProviderSettings.
		providerSettings = _providerSettings;
		providerSettingSets = _providerSettingSets;
		componentSettings = _componentSettings;
		componentSettingSets = _componentSettingSets;
		interfaceSettings = _interfaceSettings;

		// Instances are registered per file first and then from the settings, and both steps see
		// the set entries as unresolved name references.
		for (File file : serviceFiles) {
			tempInstanceInfoManager.addFromFile(file, this.componentSettings, this.componentSettingSets,
					this.interfaceSettings);
		}

		tempInstanceInfoManager.addInstancesFromSettings(this.componentSettings, this.componentSettingSets,
				this.interfaceSettings);
		// Resolution runs last and rewrites set.settings in place. Components and providers are
		// resolved independently, so their order does not matter.
		this.resolveComponentSettings();
		this.resolveProviderSettings();
	}

	/**
	 * Returns the value unchanged when it is blank or no key is given. Any decryption exception is
	 * logged and the original value is returned, so plaintext values in the file survive, e.g. a
	 * stored "admin" stays "admin" if it cannot be decrypted.
	 */
	private String decryptValue(SecretKeySpec secretKey, String value) {
		if (StringUtils.isBlank(value) || null == secretKey) {
			return value;
		}
		String ret = value;
		try {
			ret = StringEncryptionUtil.decrypt(value, secretKey);
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return ret;
	}

	/**
	 * When current is null or empty, the incoming list object itself is returned instead of being
	 * copied. Otherwise the incoming items are added to current, which is then returned.
	 */
	private <T> List<T> appendAll(List<T> current, List<T> p_providerSettings) {
		if (current != null && current.size() > 0) {
			current.addAll(p_providerSettings);
			return current;
		} else {
			return p_providerSettings;
		}
	}

	void setSecuritySetting(SecuritySetting securitySetting) {
		this.securitySetting = securitySetting;
	}

	void setMobileAccessInfo(MobileAccessInfo mobileAccessInfo) {
		this.mobileAccessInfo = mobileAccessInfo;
	}

	void setIExpressServerInfo(IExpressServerInfo iExpressServerInfo) {
		this.iExpressLicenseServer = iExpressServerInfo;
	}

	/**
	 * The component counterpart of resolveProviderSettings: each set entry is replaced by a copy
	 * of the top-level component of that name, with the set's enabled flag. Unknown names are
	 * logged and dropped, and null entries are skipped.
	 */
	private void resolveComponentSettings() throws InvalidConfigException {
		if (componentSettingSets == null) {
			return;
		}

		for (ComponentSettingSet set : componentSettingSets) {
			if (set == null || set.settings == null) {
				continue;
			}

			List<ComponentSetting> tempComponentSettings = new ArrayList<>();

			for (ComponentSetting settingRef : set.settings) {
				if (settingRef == null || settingRef.name == null) {
					continue;
				}

				// Looks the name up in a fresh copy of componentSettings; with duplicate names,
				// the first one in file order wins.
				ComponentSetting refedSetting = findComponentSetting(settingRef.name, this);

				if (refedSetting == null) {
					logger.warn(
							resourceManager.getMessage(
									ServerConfigResource.XMLCONFIGIMPL_LOADCOMPONENTSET_COMPONENTSETTING_NOTEXIST,
									settingRef.name));
					continue;
				}

				// The copy keeps the set's enabled flag from changing the shared top-level
				// component that other sets may also name.
				ComponentSetting tempComponentSetting = refedSetting.copy();
				tempComponentSetting.enabled = settingRef.enabled;

				tempComponentSettings.add(tempComponentSetting);
			}

			set.settings = tempComponentSettings;
		}
	}

	/**
	 * Linear, case-sensitive search that returns the held setting or null.
	 */
	private ComponentSetting findComponentSetting(String name, Config config) throws InvalidConfigException {
		if (config.listComponentSettings() == null) {
			return null;
		}

		for (ComponentSetting setting : config.listComponentSettings()) {
			if (setting != null && setting.name != null && setting.name.equals(name)) {
				return setting;
			}
		}

		return null;
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 *
	 * @param obj the reference object with which to compare.
	 * @return {@code true} if this object is the same as the obj
	 * argument; {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		// Both checks must pass; an object that is not an XMLConfigImpl fails in fieldsEqual.
		if (!this.superEquals(obj) || !this.fieldsEqual(obj)) {
			return false;
		}

		return true;
	}

	/**
	 * 用 super 的 equals() 判断，仅在 super 是一个不同的类型的时候才执行判断
	 *
	 * @param obj
	 * @return
	 */
	private boolean superEquals(Object obj) {
		// XMLConfigImpl's direct superclass is compared with Object, and super.equals is consulted
		// only when they differ, so with Object as superclass identity equality never decides the
		// result.
		if (!XMLConfigImpl.class.getSuperclass().equals(Object.class)) {
			if (!super.equals(obj)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 用 apache-commons 提供的工具判断部分字段的相等性
	 *
	 * @param obj
	 * @return
	 */
	private boolean fieldsEqual(Object obj) {
		// instanceof admits subclasses, so a subclass instance can compare equal to this one when
		// the listed fields match.
		if (!(obj instanceof XMLConfigImpl)) {
			return false;
		}

		XMLConfigImpl other = (XMLConfigImpl) obj;

		// Only the listed fields take part. configPath, listeners, the writer, serviceToken,
		// storage settings and several license and repository settings are not compared, so two
		// configurations loaded from different directories with the same content are equal.
		EqualsBuilder builder = new EqualsBuilder();

		builder.append(this.properties, other.properties);
		builder.append(this.componentSettings, other.componentSettings);
		builder.append(this.providerSettingSets, other.providerSettingSets);
		builder.append(this.componentSettingSets, other.componentSettingSets);
		builder.append(this.providerSettings, other.providerSettings);
		builder.append(this.interfaceSettings, other.interfaceSettings);

		builder.append(this.metaInfo, other.metaInfo);

		builder.append(this.hostInfos, other.hostInfos);
		builder.append(this.clusterMemberInfos, other.clusterMemberInfos);
		builder.append(this.clusterReporters, other.clusterReporters);
		builder.append(this.clusterServiceConfig, other.clusterServiceConfig);
		builder.append(this.clusterSetting, other.clusterSetting);
		builder.append(this.defaultServiceFilters, other.defaultServiceFilters);
		builder.append(this.serviceFilters, other.serviceFilters);
		builder.append(this.securitySetting, other.securitySetting);
		builder.append(this.iExpressLicenseServer, other.iExpressLicenseServer);
		builder.append(this.scheduledRestartSetting, other.scheduledRestartSetting);
		builder.append(this.scheduledBackupSetting, other.scheduledBackupSetting);
		builder.append(this.messageQueueConfig, other.messageQueueConfig);
		builder.append(this.emailNotifierSetting, other.emailNotifierSetting);
		builder.append(this.proxyAliasesSetting, other.proxyAliasesSetting);
		builder.append(this.iportalSetting, other.iportalSetting);
		builder.append(this.relayServiceSetting, other.relayServiceSetting);
		builder.append(this.proxyNetworkSegmentConfig, other.proxyNetworkSegmentConfig);
		builder.append(this.oAuthConfigs, other.oAuthConfigs);
		builder.append(this.oAuthMetas, other.oAuthMetas);
		builder.append(this.monitorNodeInfos, other.monitorNodeInfos);
		builder.append(this.monitorReceiverConfig, other.monitorReceiverConfig);
		builder.append(this.monitorSenderConfig, other.monitorSenderConfig);
		builder.append(this.alarmConfigs, other.alarmConfigs);
		builder.append(this.iportalCloudNodeSelectStrategies, other.iportalCloudNodeSelectStrategies);
		builder.append(this.iportalTileSourceInfos, other.iportalTileSourceInfos);
		builder.append(this.monitorRecordDSCPInfo, other.monitorRecordDSCPInfo);
		builder.append(this.dataStorageSetting, other.dataStorageSetting);
		builder.append(this.gisSiteConfig, other.gisSiteConfig);

		return builder.isEquals();
	}

	/**
	 * Returns a hash code for this object.
	 *
	 * @return a hash code for this object.
	 */
	@Override
	public final int hashCode() {
		// Hashes the same fields as fieldsEqual except securitySetting. A field added here must
		// also be compared in fieldsEqual, or equal objects could get different hashes.
		HashCodeBuilder builder = new HashCodeBuilder();

		builder.append(this.properties);
		builder.append(this.componentSettings);
		builder.append(this.providerSettingSets);
		builder.append(this.componentSettingSets);
		builder.append(this.providerSettings);
		builder.append(this.interfaceSettings);

		builder.append(this.metaInfo);

		builder.append(this.hostInfos);
		builder.append(this.clusterMemberInfos);
		builder.append(this.clusterReporters);
		builder.append(this.clusterServiceConfig);
		builder.append(this.clusterSetting);
		builder.append(this.defaultServiceFilters);
		builder.append(this.serviceFilters);
		builder.append(this.iExpressLicenseServer);
		builder.append(this.scheduledRestartSetting);
		builder.append(this.scheduledBackupSetting);
		builder.append(this.messageQueueConfig);
		builder.append(this.emailNotifierSetting);
		builder.append(this.proxyAliasesSetting);
		builder.append(this.iportalSetting);
		builder.append(this.relayServiceSetting);
		builder.append(this.proxyNetworkSegmentConfig);
		builder.append(this.oAuthConfigs);
		builder.append(this.oAuthMetas);
		builder.append(this.monitorNodeInfos);
		builder.append(this.monitorReceiverConfig);
		builder.append(this.monitorSenderConfig);
		builder.append(this.alarmConfigs);
		builder.append(this.monitorRecordDSCPInfo);
		builder.append((this.dataStorageSetting));
		builder.append((this.iportalCloudNodeSelectStrategies));
		builder.append((this.iportalTileSourceInfos));
		builder.append((this.gisSiteConfig));

		return builder.toHashCode();
	}

	@Override
	public String toString() {
		// Lists nearly every field, including listeners, the writer and the instance manager, so
		// the output also depends on their own toString methods.
		return MoreObjects.toStringHelper(this).add("properties", this.properties)
				.add("components", this.componentSettings).add("providerSets", this.providerSettingSets)
				.add("componentSets", this.componentSettingSets).add("providers", this.providerSettings)
				.add("interfaces", this.interfaceSettings).add("metaInfo", this.metaInfo).add("hostInfos", hostInfos)
				.add("clusterMemberInfos", this.clusterMemberInfos).add("clusterReporters", this.clusterReporters)
				.add("clusterServiceToken", this.serviceToken)
				.add("clusterServiceConfig", this.clusterServiceConfig).add("clusterSetting", this.clusterSetting)
				.add("defaultServiceFilters", this.defaultServiceFilters).add("serviceFilters", this.serviceFilters)
				.add("listeners", this.listeners).add("configPath", this.configPath)
				.add("securitySetting", this.securitySetting).add("storages", this.storageSettings)
				.add("oAuthConfigs", oAuthConfigs).add("oAuthMetas", this.oAuthMetas)
				.add("mobileAccessInfo", mobileAccessInfo).add("iExpressLicenseServer", this.iExpressLicenseServer)
				.add("harLogConfig", this.harLogConfig).add("queryFilterConfig", this.queryFilterConfig)
				.add("instanceInfoManager", this.instanceInfoManager).add("writer", this.configWriter)
				.add("clusterControllableSetting", this.clusterControllableSetting)
				.add("emailNotifierSetting", emailNotifierSetting).add("proxyAliasesSetting", proxyAliasesSetting)
				.add("instanceAccessDBConnectString", instanceAccessDBConnectString)
				.add("scheduledRestartSetting", scheduledRestartSetting)
				.add("scheduledBackupSetting", scheduledBackupSetting).add("messageQueueConfig", messageQueueConfig)
				.add("iportalSetting", iportalSetting).add("relayServiceSetting", relayServiceSetting)
				.add("proxyNetworkSegmentConfig", proxyNetworkSegmentConfig).add("monitorNodeInfos", monitorNodeInfos)
				.add("alarmConfigs", alarmConfigs).add("monitorReceiverConfig", monitorReceiverConfig)
				.add("monitorSenderConfig", monitorSenderConfig)
				.add("monitorRecordDSCPInfo", this.monitorRecordDSCPInfo)
				.add("performanceStatisticsSetting", performanceStatisticsSetting)
				.add("multiWorkerSetting", multiWorkerSetting).add("repositoryConfig", this.repositoryConfig)
				.add("dataStorageSetting", dataStorageSetting)
				.add("iportalCloudNodeSelectStrategies", this.iportalCloudNodeSelectStrategies)
				.add("iportalTileSourceInfos", iportalTileSourceInfos).add("gisSiteConfig", this.gisSiteConfig)
				.toString();
	}

	@Override
	public ConfigWriter getWriter() {
		// For an instance from the constructor this writer shares configLock; for a copy it is the
		// separately built writer.
		return this.configWriter;
	}

	@Override
	public InstanceInfoManager getInstanceInfoManager() {
		// Returns the live manager, which is replaced, not updated, on every reload.
		return instanceInfoManager;
	}

	@Override
	public ScheduledRestartSetting getScheduledRestartSetting() {
		return this.scheduledRestartSetting;
	}

	@Override
	public ScheduledBackupSetting getScheduledBackupSetting() {
		return this.scheduledBackupSetting;
	}

	@Override
	public MessageQueueConfig getMessageQueueConfig() {
		return this.messageQueueConfig;
	}

	@Override
	public EmailNotifierSetting getEmailNotifierSetting() {
		return this.emailNotifierSetting;
	}

	@Override
	public ProxyAliasesSetting getProxyAliasesSetting() {
		return this.proxyAliasesSetting;
	}

	@Override
	public String getInstanceAccessDBConnectString() {
		return this.instanceAccessDBConnectString;
	}

	@Override
	public IportalSetting getIportalSetting() {
		return this.iportalSetting;
	}

	@Override
	public List<OAuthConfig> getOAuthConfigs() {
		// Returns the held list; copy() does not transfer it, so a copy reports an empty list.
		return oAuthConfigs;
	}

	@Override
	public String getOAuthMetas() {
		return this.oAuthMetas;
	}

	@Override
	public List<OAuthMeta> listOAuthMetas() {

		List<OAuthMeta> list = new ArrayList<>();
		// Blank or null markup yields an empty list, never null.
		if (StringUtils.isBlank(oAuthMetas)) {
			return list;
		}

		// Splits on the literal text "<meta", so any text before the first tag becomes a leading
		// chunk, which the property check below skips.
		String[] arr = StringUtils.splitByWholeSeparator(oAuthMetas, "<meta");
		for (String e : arr) {
			if (!StringUtils.containsIgnoreCase(e, "property")) {
				continue;
			}

			OAuthMeta meta = new OAuthMeta();
			// Attributes are split on single spaces, so a value containing a space is cut there.
			String[] kvList = StringUtils.splitByWholeSeparator(e, " ");
			for (String kv : kvList) {
				if (!StringUtils.contains(kv, "=")) {
					continue;
				}

				// The key is whatever precedes the first "=". Quotes are kept: for <meta
				// property="a" content="b"> the property becomes "a" with its quotes and the
				// content becomes "b"> with the closing bracket.
				String[] s = StringUtils.splitByWholeSeparator(kv, "=");
				String key = StringUtils.trim(s[0]);
				// An attribute ending in "=" with nothing after it gives an empty string, not
				// null.
				String value = s.length > 1 ? StringUtils.trim(s[1]) : "";

				if (key.equalsIgnoreCase("property")) {
					meta.property = value;
					continue;
				}

				if (key.equalsIgnoreCase("content")) {
					meta.content = value;
					continue;
				}
			}

			// A chunk is added even if neither key was found among its attributes, leaving both
			// fields null.
			list.add(meta);
		}
		return list;
	}

	@Override
	public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
		return performanceStatisticsSetting;
	}

	@Override
	public RelayServiceSetting getRelayServiceSetting() {
		return relayServiceSetting;
	}

	@Override
	public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
		return proxyNetworkSegmentConfig;
	}

	@Override
	public List<MonitorNodeInfo> getMonitorNodeInfos() {
		// A shallow copy; the MonitorNodeInfo objects inside are shared.
		return new ArrayList<MonitorNodeInfo>(monitorNodeInfos);
	}

	@Override
	public MonitorReceiverConfig getMonitorReceiverConfig() {
		return monitorReceiverConfig;
	}

	@Override
	public MonitorSenderConfig getMonitorSenderConfig() {
		return monitorSenderConfig;
	}

	@Override
	public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
		return this.monitorRecordDSCPInfo;
	}

	@Override
	public MultiWorkerSetting getMultiWorkerSetting() {
		return this.multiWorkerSetting;
	}

	@Override
	public CloudLicenseSetting getCloudLicenseSetting() {
		return this.cloudLicenseSetting;
	}

	@Override
	public List<AlarmConfig> getAlarmConfigs() {
		return new ArrayList<>(alarmConfigs);
	}

	@Override
	public List<TileSourceInfo> getIportalTileSourceInfos() {
		return new ArrayList<TileSourceInfo>(iportalTileSourceInfos);
	}

	@Override
	public List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies() {
		return new ArrayList<>(iportalCloudNodeSelectStrategies);
	}

	@Override
	public RepositoryConfig getRepositoryConfig() {
		return this.repositoryConfig;
	}

	@Override
	public DataStorageSetting getDataStorageSetting() {
		return this.dataStorageSetting;
	}

	@Override
	public ClassicLicenseSetting getClassicLicenseSetting() {
		return classicLicenseSetting;
	}

	@Override
	public UploadFileSetting getUploadFileSetting() {
		if (uploadFileSetting == null) {
			// The default object is not stored, so each call returns a new instance and changes
			// made to it are lost.
			return new UploadFileSetting();
		}

		return uploadFileSetting;
	}

	@Override
	public DistributeAnalysisSetting getProcessingSetting() {
		return processingSetting;
	}

	@Override
	public SparkServerSetting getSparkServerSetting() {
		return sparkServerSetting;
	}

	@Override
	public String getServiceLanguage() {
		return this.serviceLanguage;
	}

	@Override
	public ServiceStorageInfo getServiceStorageConfigInfo() {
		// A null storage info is returned as null. Otherwise a copy is returned with blank names
		// filled in: a blank tableName becomes iserver_v1_services and a blank schemaName becomes
		// public, while the held object keeps its blanks.
		if (this.serviceStorageInfo == null) {
			return serviceStorageInfo;
		}
		ServiceStorageInfo result = new ServiceStorageInfo(this.serviceStorageInfo);
		result.tableName = StringUtils.isBlank(result.tableName) ? "iserver_v1_services" : result.tableName;
		result.metaTableName = StringUtils.isBlank(result.metaTableName) ? "iserver_v1_metaInfos" : result.metaTableName;
		result.eventLogTableName = StringUtils.isBlank(result.eventLogTableName) ? "iserver_v1_events" : result.eventLogTableName;
		result.schemaName = StringUtils.isBlank(result.schemaName) ? "public" : result.schemaName;
		return result;
	}

	@Override
	public ServiceInstanceManager getServiceInstanceManager() {
		return this.serviceInstanceManager;
	}

	@Override
	public MQInfo getMQInfo() {
		return mqInfo;
	}

	@Override
	public WebLicenseSetting getWebLicenseSetting() {
		return webLicenseSetting;
	}

	@Override
	public LicenseMode getLicenseMode() {
		return licenseMode;
	}

	@Override
	public EduLicenseSetting getEduLicenseSetting() {
		return eduLicenseSetting;
	}

	/**
	 * Null until a rules file has been found in the configuration directory; the held map is
	 * returned, not a copy.
	 */
	public Map<String, List<AccountInfoRuleSetting>> getAccountInfoRuleSettings() {
		return this.accountInfoRuleSettings;
	}

	/**
	 * Directories are copied into destDir as subdirectories with the same name.
	 */
	@Override
	public void export(File destDir) throws IOException {
		// Must run before the loop, because shouldExport reads exportDbFiles.
		this.exportDbFiles = this.listExportDbFiles();

		// Only the top-level entries of the configuration directory are looked at; each accepted
		// directory is copied whole.
		for (String name : new File(configPath).list()) {
			if (!shouldExport(name)) {
				continue;
			}

			File item = new File(configPath, name);
			if (item.isDirectory()) {
				FileUtils.copyDirectoryToDirectory(item, destDir);
			} else {
				FileUtils.copyFileToDirectory(item, destDir);
			}
		}

	}

	/**
	 * Always contains iserver-instanceRecord.db, plus two names derived from shiro.ini. If
	 * shiro.ini cannot be read, the IOException is logged at debug level and only the first entry
	 * remains.
	 */
	private List<String> listExportDbFiles() {
		List<String> list = new ArrayList<String>();

		// 配置目录下的 iserver-instanceRecord.db
		list.add("iserver-instanceRecord.db");

		try {
			File shiroFile = new File(configPath, "shiro.ini");
			Ini ini = new Ini(shiroFile);
			Profile.Section main = ini.get("main");

			// shiro.ini 中 infoDataSource 对应的数据库文件
			list.add(baseNameOr(main.get("infoDataSource.url"), "iserver-security.db"));

			// shiro.ini 中 beanInfoDataSource 对应的数据库文件
			list.add(baseNameOr(main.get("beanInfoDataSource.url"), "iserver-services.db"));
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		}

		return list;
	}

	private boolean shouldExport(String name) {
		// Matching is exact and case-sensitive for the database files and the protected names,
		// while the datastore names below are matched without regard to case.
		if (exportDbFiles.contains(name)) {
			return true;
		}

		if (protectedFiles.contains(name)) {
			return true;
		}

		// This prefix rule covers every XML file whose name begins with iserver-services,
		// including the interface and controller variants.
		if (name.startsWith("iserver-services") && name.endsWith(".xml")) {
			return true;
		}

		if (name.equalsIgnoreCase("iserver-datastores.xml") || name.equalsIgnoreCase("iserver-datastores-manifests")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the text after the last forward slash; backslash-only paths count as having no slash
	 * and get the default name.
	 */
	private String baseNameOr(String path, String whenBlank) {
		if (StringUtils.isBlank(path) || path.indexOf('/') == -1) {
			return whenBlank;
		}

		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 获取 Dsp 配置对象。
	 *
	 * @return Dsp 配置。
	 */
	@Override
	public DependencyServiceDetectionConfig getDSDConfig() {
		// Holds what loadConfig read through getDSPConfig; it stays null until a load has run.
		return this.dependencyServiceDetectionConfig;
	}

	/**
	 * 获取 GIS 站点配置对象。
	 *
	 * @return GIS 站点配置。
	 */
	@Override
	public GISSiteConfig getGISSiteConfig() {
		// Set by loadConfig from the system file, shared by reference with any copy, and compared
		// in equals and hashCode.
		return this.gisSiteConfig;
	}
}
