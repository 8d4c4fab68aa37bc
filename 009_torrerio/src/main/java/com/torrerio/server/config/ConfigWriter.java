/*
 * Declares the write operations on the configuration and adds them to the four writer interfaces
 * it extends. These cover storage, cluster, instance, security, license, monitoring and iPortal
 * settings, plus generic setting updates. Most calls return a boolean result, while some return
 * void and report nothing. Removals take a key string or, for single settings, no argument at all.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;

import java.util.Map;

/**
 * 配置写入器
 * 用于更新配置，包含端口更新、服务状态更新、服务别名更新、日志级别更新等
 */
public interface ConfigWriter extends DependencyServiceDetectionConfigWriter, ServiceConfigWriter,
        ServiceInstanceManagerWriter, ServiceStorageConfigWriter {
    /**
     * Storage settings are added and updated as whole objects but removed by a string.
     */
    boolean addStorageSetting(StorageSetting storageSetting);

    boolean updateStorageSetting(StorageSetting storageSetting);

    boolean removeStorageSetting(String setting);

    boolean removeClusterMemberInfo(String id);

    /**
     * Adding and updating take name-to-value maps, while removal takes only an array of names.
     */
    boolean addGlobalProperties(Map<String, String> properties);

    boolean removeGlobalProperties(String[] names);

    boolean updateGlobalProperties(Map<String, String> properties);

    /**
     * 保存和地图权限更新相关的安全配置
     */
    boolean updateSecuritySetting(SecuritySetting securitySetting);

    /**
     * The instance to update is named by id, separately from the new InstanceInfo value.
     */
    boolean updateInstanceInfo(String instanceId, InstanceInfo instanceInfo);

    boolean addInstanceInfo(InstanceInfo instanceInfo);

    boolean removeInstanceInfo(String instance);

    boolean updateControllableSetting(ClusterControllableSetting controllableSetting);

    boolean updateClusterMemberInfo(ClusterMemberInfo memberInfo);

    boolean updateClusterSetting(ClusterSetting clusterSetting);

    /**
     * Returns void, so callers get no result. The same holds for updateMobileAccessInfo, the
     * IExpress methods, initTokenKey, initJsonWebTokenSetting, updatePerformanceStatisticsSetting
     * and updateOAuthMetaConfig.
     */
    void updateHostInfo(HostInfo hostInfo);

    void updateMobileAccessInfo(MobileAccessInfo mobileAccessInfo);

    /**
     * 更新iExpress与iserver的通信信息
     */
    void updateIExpressServerInfo(IExpressServerInfo iExpressServerInfo);

    void removeIExpressServerInfo();

    /**
     * 更新数据同步MQ信息
     */
    boolean updateMQInfo(MQInfo mqInfo);

    /**
     * The only init method here that returns a value, as a string.
     */
    String initServerId();

    /**
     * 初始化TokenKey字段
     */
    void initTokenKey();

    /**
     * 初始化JsonWebToken的密码。
     */
    void initJsonWebTokenSetting();

    boolean updateClusterReporter(ClusterReporterConfig reporterConfig);

    boolean updateClusterServiceConfig(ClusterServiceConfig reporterConfig);

    boolean updateMetaInfo(MetaInfo metaInfo);

    boolean updateHarLogConfig(HarLogConfig config);

    boolean updateScheduledRebootSetting(ScheduledRestartSetting scheduledRebootSetting);

    boolean updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting);

    boolean updateMessageQueueConfig(MessageQueueConfig messageQueueConfig);

    boolean updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting);

    boolean updateServiceToken(String token);

    boolean updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting);

    @Deprecated
    boolean updateIportalSetting(IportalSetting iportalSetting);

    /**
     * Registration here takes the same ConfigListener type as Config.addListener.
     */
    void addListener(ConfigListener listener);

    boolean addOAuthConfig(OAuthConfig oAuthConfig);

    boolean updateOAuthConfig(OAuthConfig oAuthConfig);

    boolean removeOAuthConfig(String key);

    void updatePerformanceStatisticsSetting(PerformanceStatisticsSetting statisticsConfig);

    void updateOAuthMetaConfig(String metaConfig);

    boolean updateServiceLanguageConfig(String serviceLanguage);

    boolean updateRelayServiceSetting(RelayServiceSetting relayServiceSetting);

    /**
     * 更新网段配置
     *
     * @param config 网段配置
     * @return 如果配置与原配置不同, 则更新配置文件, 并返回true
     */
    boolean updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig config);

    /**
     * Monitor nodes are removed by name, while add and update take the full object; alarm configs
     * follow the same pattern.
     */
    boolean addMonitorNode(MonitorNodeInfo monitorNodeInfo);

    boolean removeMonitorNode(String name);

    boolean updateMonitorNode(MonitorNodeInfo monitorNodeInfo);

    boolean updateMonitorReceiverConfig(MonitorReceiverConfig monitorReceiverConfig);

    boolean updateMonitorSender(MonitorSenderConfig monitorSenderConfig);

    boolean updateMultiWorkerSetting(MultiWorkerSetting multiWorkerSetting);

    boolean addAlarmConfig(AlarmConfig alarmConfig);

    boolean updateAlarmConfig(AlarmConfig alarmConfig);

    boolean removeAlarmConfig(String name);

    /**
     * 删除DataStorageNodeSetting
     */
    boolean removeDataStorageNode();

    /**
     * 更新DataStorageNodeSetting
     *
     * @param dataStorageSetting 大数据存储节点
     * @return true代表写入配置文件成功，否则false
     */
    boolean updateDataStorageNode(DataStorageSetting dataStorageSetting);

    /**
     * 新增DataStorageNodeSetting
     *
     * @param dataStorageSetting 大数据存储节点
     * @return true代表写入配置文件成功，否则false
     */
    boolean addDataStorageNode(DataStorageSetting dataStorageSetting);

    /**
     * Like removeDataStorageNode, these single-setting removals take no key.
     */
    boolean removeIportalRSStorageSetting();

    boolean addIportalRSStorageSetting(IportalRSStorageSetting iPortalRStorageSetting);

    boolean removeIportalTileStorageSetting();

    boolean addIportalTileStorageSetting(IportalTileStorageSetting iPortalTileStorageSetting);

    boolean updateRepoConfig(RepositoryConfig repositoryConfig);

    boolean updateCloudLicenseSetting(CloudLicenseSetting cloudLicenseSetting);

    boolean updateWebLicenseSetting(WebLicenseSetting webLicenseSetting);

    boolean updateEduLicenseSetting(EduLicenseSetting eduLicenseSetting);

    boolean updateClassicLicenseSetting(ClassicLicenseSetting classicLicenseSetting);

    /**
     * Takes a LicenseMode value, separate from the individual license-setting updates above.
     */
    boolean updateLicenseMode(LicenseMode licenseMode);

    boolean updatePrcessingServerSetting(DistributeAnalysisSetting processingServerSetting);

    boolean updateSparkServerSetting(SparkServerSetting sparkServerSetting);

    boolean updateGISSiteConfig(GISSiteConfig gisSiteConfig);

    boolean updateRegisterSetting(RegisterSetting registerSetting);

    boolean updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting);

    boolean updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting);

    boolean updateDepartmentSetting(IportalDepartmentSetting departmentSetting);

    boolean updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting);

    boolean updateMapsSetting(IportalMapsSetting mapsSetting);

    boolean updateShareSetting(IportalShareSetting shareSetting);

    boolean updateGroupSetting(IportalGroupSetting groupSetting);

    boolean updateIportalEmailNotifierSetting(IportalEmailNotifierSetting iportalEmailNotifierSetting);

    boolean updateIportalServiceSetting(IportalServiceSetting iportalServiceSetting);

    /**
     * The generic overloads take the setting as a plain Object and identify it with label strings
     * and Class arrays. The compiler therefore cannot check that a setting, its labels and its
     * classes match.
     */
    boolean updateSetting(Object setting, String label);

    boolean updateSetting(Object setting, String propertyName, String[] labels, Class[] classes);

    /**
     * The most general form also takes arrays of property names and value names, plus a mapping of
     * property names.
     */
    boolean updateSetting(String[] propertyNames, Object newSettings, String label, String[] valueNames, Class[] classes, Map<String, String> propertyNameMapping);
}
