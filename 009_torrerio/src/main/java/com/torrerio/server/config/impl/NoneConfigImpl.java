/*
 * Implements Config with no backing source. Collection getters build a new ArrayList or HashMap on
 * each call, so callers can iterate without null checks, but anything they add is lost. Single
 * settings, lookups by name or id, copy and getWriter all give null, so a caller must check for
 * null before using them. reload and refurbish declare InvalidConfigException but never throw it.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.impl.InstanceInfoManager;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.tilesource.TileSourceInfo;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import com.torrerio.server.config.*;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 没有配置来源时使用的空配置：各项设置都不存在（列表为空，其余为 null），所有修改都不发生。
 */
public class NoneConfigImpl implements Config {

    /**
     * Registers nothing, so no listener is ever called back.
     */
    @Override
    public void addListener(ConfigListener listener) {
    }

    /**
     * null, not a new empty config, so a caller that expects a copy must handle null.
     */
    @Override
    public Config copy() {
        return null;
    }

    /**
     * No file is written; the target is neither created nor changed, and no IOException is thrown.
     */
    @Override
    public void export(File file) throws IOException {
    }

    /**
     * A fresh list per call, so an alarm config added to it by a caller is gone at the next call.
     */
    @Override
    public List<AlarmConfig> getAlarmConfigs() {
        return new ArrayList<>();
    }

    @Override
    public ClassicLicenseSetting getClassicLicenseSetting() {
        return null;
    }

    @Override
    public CloudLicenseSetting getCloudLicenseSetting() {
        return null;
    }

    @Override
    public ClusterControllableSetting getClusterControllableSetting() {
        return null;
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        return new ArrayList<>();
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return null;
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
        return new ArrayList<>();
    }

    @Override
    public ClusterSetting getClusterSetting() {
        return null;
    }

    /**
     * Every name, null included, gives null, since there are no component settings to find.
     */
    @Override
    public ComponentSetting getComponentSetting(String componentName) {
        return null;
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String componentSetName) {
        return null;
    }

    /**
     * Empty for any set name, consistent with getComponentSettingSet giving null for that name.
     */
    @Override
    public List<ComponentSetting> getComponentSettings(String componentSetName) {
        return new ArrayList<>();
    }

    @Override
    public MetaInfo getConfigMetaInfo() {
        return null;
    }

    @Override
    public DependencyServiceDetectionConfig getDSDConfig() {
        return null;
    }

    @Override
    public DataStorageSetting getDataStorageSetting() {
        return null;
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
        return new ArrayList<>();
    }

    @Override
    public EduLicenseSetting getEduLicenseSetting() {
        return null;
    }

    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return null;
    }

    @Override
    public GISSiteConfig getGISSiteConfig() {
        return null;
    }

    @Override
    public HarLogConfig getHarLogConfig() {
        return null;
    }

    @Override
    public List<HostInfo> getHostInfos() {
        return new ArrayList<>();
    }

    /**
     * No connection string; the result is null rather than an empty string.
     */
    @Override
    public String getInstanceAccessDBConnectString() {
        return null;
    }

    /**
     * No instance manager exists, so code that registers instances through it must handle null.
     */
    @Override
    public InstanceInfoManager getInstanceInfoManager() {
        return null;
    }

    @Override
    public InterfaceSetting getInterfaceSetting(String interfaceName) {
        return null;
    }

    @Override
    public List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies() {
        return new ArrayList<>();
    }

    @Override
    public IportalSetting getIportalSetting() {
        return null;
    }

    @Override
    public List<TileSourceInfo> getIportalTileSourceInfos() {
        return new ArrayList<>();
    }

    /**
     * No license mode is selected, and callers decide what a null mode means.
     */
    @Override
    public LicenseMode getLicenseMode() {
        return null;
    }

    @Override
    public MQInfo getMQInfo() {
        return null;
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        return null;
    }

    @Override
    public MobileAccessInfo getMobileAccessInfo() {
        return null;
    }

    @Override
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        return new ArrayList<>();
    }

    @Override
    public MonitorReceiverConfig getMonitorReceiverConfig() {
        return null;
    }

    @Override
    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return null;
    }

    @Override
    public MonitorSenderConfig getMonitorSenderConfig() {
        return null;
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return null;
    }

    @Override
    public List<OAuthConfig> getOAuthConfigs() {
        return new ArrayList<>();
    }

    @Override
    public String getOAuthMetas() {
        return null;
    }

    @Override
    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return null;
    }

    @Override
    public DistributeAnalysisSetting getProcessingSetting() {
        return null;
    }

    /**
     * A new empty map per call; properties put into it are not stored anywhere.
     */
    @Override
    public Map<String, String> getProperties() {
        return new HashMap<>();
    }

    @Override
    public ProviderSetting getProviderSetting(String providerName) {
        return null;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String providerSetName) {
        return null;
    }

    @Override
    public List<ProviderSetting> getProviderSettings(String providerSetName) {
        return new ArrayList<>();
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return null;
    }

    @Override
    public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
        return null;
    }

    @Override
    public QueryFilterConfig getQueryFilterConfig() {
        return null;
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        return null;
    }

    @Override
    public RepositoryConfig getRepositoryConfig() {
        return null;
    }

    @Override
    public List<ReporterSetting> getRepoterSettings() {
        return new ArrayList<>();
    }

    @Override
    public ScheduledBackupSetting getScheduledBackupSetting() {
        return null;
    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        return null;
    }

    @Override
    public SecuritySetting getSecuritySetting() {
        return null;
    }

    @Override
    public ServiceInstanceManager getServiceInstanceManager() {
        return null;
    }

    @Override
    public String getServiceLanguage() {
        return null;
    }

    @Override
    public ServiceStorageInfo getServiceStorageConfigInfo() {
        return null;
    }

    /**
     * No service token is known, so the result is null.
     */
    @Override
    public String getServiceToken() {
        return null;
    }

    @Override
    public SparkServerSetting getSparkServerSetting() {
        return null;
    }

    /**
     * There is no storage with any id, so each lookup gives null while getStorageSettings gives an
     * empty list.
     */
    @Override
    public StorageSetting getStorageSetting(String storageId) {
        return null;
    }

    @Override
    public List<StorageSetting> getStorageSettings() {
        return new ArrayList<>();
    }

    @Override
    public UploadFileSetting getUploadFileSetting() {
        return null;
    }

    @Override
    public WebLicenseSetting getWebLicenseSetting() {
        return null;
    }

    /**
     * No writer is supplied, so code that saves settings through getWriter must handle null.
     */
    @Override
    public ConfigWriter getWriter() {
        return null;
    }

    @Override
    public IExpressServerInfo getiExpressLicenseServer() {
        return null;
    }

    /**
     * The list methods give empty lists, which matches the lookups by name all giving null.
     */
    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        return new ArrayList<>();
    }

    @Override
    public List<ComponentSetting> listComponentSettings() {
        return new ArrayList<>();
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        return new ArrayList<>();
    }

    @Override
    public List<OAuthMeta> listOAuthMetas() {
        return new ArrayList<>();
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        return new ArrayList<>();
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        return new ArrayList<>();
    }

    /**
     * Returns at once without throwing, since there is nothing to refresh.
     */
    @Override
    public void refurbish() throws InvalidConfigException {
    }

    /**
     * There is no source to reread, so reloading changes nothing and never throws.
     */
    @Override
    public void reload() throws InvalidConfigException {
    }
}
