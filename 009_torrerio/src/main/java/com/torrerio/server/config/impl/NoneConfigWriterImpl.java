/*
 * Implements ConfigWriter as a writer that keeps nothing. Every method with a boolean result
 * answers false, every void method returns at once, and initServerId answers null. No argument is
 * read, so null or malformed input behaves exactly like valid input and nothing is ever thrown. A
 * caller can tell that a write was refused only from a false result; the void updates give no
 * signal at all.
 */
package com.torrerio.server.config.impl;

import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import java.util.Map;
import com.torrerio.server.config.*;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 没有配置文件时使用的空配置写入器：不保存任何设置，每个写操作都返回失败（false）。
 */
public class NoneConfigWriterImpl implements ConfigWriter {

    /**
     * false for any alarm config, null included, and no config is added.
     */
    @Override
    public boolean addAlarmConfig(AlarmConfig alarmConfig) {
        return false;
    }

    @Override
    public boolean addComponentSetting(ComponentSetting component) {
        return false;
    }

    @Override
    public boolean addComponentSettingSet(ComponentSettingSet componentSet) {
        return false;
    }

    /**
     * The data storage node is not added, and false tells the caller so.
     */
    @Override
    public boolean addDataStorageNode(DataStorageSetting dataStorageSetting) {
        return false;
    }

    /**
     * None of the given properties is stored, whatever the map holds, even an empty map.
     */
    @Override
    public boolean addGlobalProperties(Map<String, String> properties) {
        return false;
    }

    @Override
    public boolean addInstanceInfo(InstanceInfo instanceInfo) {
        return false;
    }

    @Override
    public boolean addInterfaceSetting(InterfaceSetting iface) {
        return false;
    }

    @Override
    public boolean addIportalRSStorageSetting(IportalRSStorageSetting iPortalRStorageSetting) {
        return false;
    }

    @Override
    public boolean addIportalTileStorageSetting(IportalTileStorageSetting iPortalTileStorageSetting) {
        return false;
    }

    /**
     * Registers no listener; since this writer changes nothing, there would be no change to
     * report.
     */
    @Override
    public void addListener(ConfigListener listener) {
    }

    @Override
    public boolean addMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        return false;
    }

    @Override
    public boolean addOAuthConfig(OAuthConfig oAuthConfig) {
        return false;
    }

    @Override
    public boolean addProviderSetting(ProviderSetting provider) {
        return false;
    }

    @Override
    public boolean addProviderSettingSet(ProviderSettingSet providerSet) {
        return false;
    }

    @Override
    public boolean addStorageSetting(StorageSetting storageSetting) {
        return false;
    }

    /**
     * No JSON web token setting is created or saved.
     */
    @Override
    public void initJsonWebTokenSetting() {
    }

    /**
     * No server id is generated, so callers get null instead of an id string and must check for
     * it.
     */
    @Override
    public String initServerId() {
        return null;
    }

    /**
     * No token key is created or stored.
     */
    @Override
    public void initTokenKey() {
    }

    /**
     * Removal by name never finds anything, so false covers both an unknown name and a null one.
     */
    @Override
    public boolean removeAlarmConfig(String name) {
        return false;
    }

    @Override
    public boolean removeClusterMemberInfo(String id) {
        return false;
    }

    @Override
    public boolean removeComponentSetting(String componentName) {
        return false;
    }

    @Override
    public boolean removeComponentSettingSet(String componentSetName) {
        return false;
    }

    /**
     * No data storage node exists to remove.
     */
    @Override
    public boolean removeDataStorageNode() {
        return false;
    }

    /**
     * The names array is never read, so null, empty and non-empty arrays all give false.
     */
    @Override
    public boolean removeGlobalProperties(String[] names) {
        return false;
    }

    /**
     * Void: the caller cannot learn that no iExpress server info was removed.
     */
    @Override
    public void removeIExpressServerInfo() {
    }

    @Override
    public boolean removeInstanceInfo(String instance) {
        return false;
    }

    @Override
    public boolean removeInterfaceSetting(String interfaceName) {
        return false;
    }

    @Override
    public boolean removeIportalRSStorageSetting() {
        return false;
    }

    @Override
    public boolean removeIportalTileStorageSetting() {
        return false;
    }

    @Override
    public boolean removeMonitorNode(String name) {
        return false;
    }

    @Override
    public boolean removeOAuthConfig(String key) {
        return false;
    }

    @Override
    public boolean removeProviderSetting(String providerName) {
        return false;
    }

    @Override
    public boolean removeProviderSettingSet(String providerSetName) {
        return false;
    }

    @Override
    public boolean removeStorageSetting(String setting) {
        return false;
    }

    /**
     * Fails even for a value equal to what is already configured, because nothing is compared.
     */
    @Override
    public boolean updateAlarmConfig(AlarmConfig alarmConfig) {
        return false;
    }

    @Override
    public boolean updateClassicLicenseSetting(ClassicLicenseSetting classicLicenseSetting) {
        return false;
    }

    @Override
    public boolean updateCloudLicenseSetting(CloudLicenseSetting cloudLicenseSetting) {
        return false;
    }

    @Override
    public boolean updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        return false;
    }

    @Override
    public boolean updateClusterReporter(ClusterReporterConfig reporterConfig) {
        return false;
    }

    @Override
    public boolean updateClusterServiceConfig(ClusterServiceConfig reporterConfig) {
        return false;
    }

    @Override
    public boolean updateClusterSetting(ClusterSetting clusterSetting) {
        return false;
    }

    /**
     * Neither the current name nor the new setting is read, so no component is renamed or
     * replaced.
     */
    @Override
    public boolean updateComponentSetting(String componentName, ComponentSetting component) {
        return false;
    }

    @Override
    public boolean updateComponentSettingSet(String componentSetName, ComponentSettingSet componentSet) {
        return false;
    }

    @Override
    public boolean updateControllableSetting(ClusterControllableSetting controllableSetting) {
        return false;
    }

    @Override
    public boolean updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {
        return false;
    }

    @Override
    public boolean updateDataStorageNode(DataStorageSetting dataStorageSetting) {
        return false;
    }

    @Override
    public boolean updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting) {
        return false;
    }

    @Override
    public boolean updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting) {
        return false;
    }

    @Override
    public boolean updateDepartmentSetting(IportalDepartmentSetting departmentSetting) {
        return false;
    }

    @Override
    public boolean updateDependencyServiceDetectionConfig(DependencyServiceDetectionConfig dependencyServiceDetectionConfig) {
        return false;
    }

    @Override
    public boolean updateEduLicenseSetting(EduLicenseSetting eduLicenseSetting) {
        return false;
    }

    @Override
    public boolean updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting) {
        return false;
    }

    @Override
    public boolean updateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        return false;
    }

    @Override
    public boolean updateGlobalProperties(Map<String, String> properties) {
        return false;
    }

    @Override
    public boolean updateGroupSetting(IportalGroupSetting groupSetting) {
        return false;
    }

    @Override
    public boolean updateHarLogConfig(HarLogConfig config) {
        return false;
    }

    /**
     * Void update: the host info is dropped without any result to check.
     */
    @Override
    public void updateHostInfo(HostInfo hostInfo) {
    }

    /**
     * The iExpress server info is discarded silently, unlike the boolean updates, which at least
     * report false.
     */
    @Override
    public void updateIExpressServerInfo(IExpressServerInfo iExpressServerInfo) {
    }

    /**
     * The instance id is not looked up, so an unknown id and a known one both give false.
     */
    @Override
    public boolean updateInstanceInfo(String instanceId, InstanceInfo instanceInfo) {
        return false;
    }

    @Override
    public boolean updateInterfaceSetting(String interfaceName, InterfaceSetting iface) {
        return false;
    }

    @Override
    public boolean updateIportalEmailNotifierSetting(IportalEmailNotifierSetting iportalEmailNotifierSetting) {
        return false;
    }

    @Override
    public boolean updateIportalServiceSetting(IportalServiceSetting iportalServiceSetting) {
        return false;
    }

    @Override
    public boolean updateIportalSetting(IportalSetting iportalSetting) {
        return false;
    }

    @Override
    public boolean updateLicenseMode(LicenseMode licenseMode) {
        return false;
    }

    @Override
    public boolean updateMQInfo(MQInfo mqInfo) {
        return false;
    }

    @Override
    public boolean updateMapsSetting(IportalMapsSetting mapsSetting) {
        return false;
    }

    @Override
    public boolean updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        return false;
    }

    /**
     * The type metadata lists are not written anywhere.
     */
    @Override
    public boolean updateMetaInfo(MetaInfo metaInfo) {
        return false;
    }

    /**
     * Mobile access info is dropped with no signal to the caller.
     */
    @Override
    public void updateMobileAccessInfo(MobileAccessInfo mobileAccessInfo) {
    }

    @Override
    public boolean updateMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        return false;
    }

    @Override
    public boolean updateMonitorReceiverConfig(MonitorReceiverConfig monitorReceiverConfig) {
        return false;
    }

    @Override
    public boolean updateMonitorSender(MonitorSenderConfig monitorSenderConfig) {
        return false;
    }

    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting multiWorkerSetting) {
        return false;
    }

    @Override
    public boolean updateOAuthConfig(OAuthConfig oAuthConfig) {
        return false;
    }

    /**
     * The meta configuration string is discarded unread.
     */
    @Override
    public void updateOAuthMetaConfig(String metaConfig) {
    }

    /**
     * Statistics settings are discarded with no result.
     */
    @Override
    public void updatePerformanceStatisticsSetting(PerformanceStatisticsSetting statisticsConfig) {
    }

    @Override
    public boolean updatePrcessingServerSetting(DistributeAnalysisSetting processingServerSetting) {
        return false;
    }

    @Override
    public boolean updateProviderSetting(String providerName, ProviderSetting provider) {
        return false;
    }

    @Override
    public boolean updateProviderSettingSet(String providerSetName, ProviderSettingSet providerSet) {
        return false;
    }

    @Override
    public boolean updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
        return false;
    }

    @Override
    public boolean updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig config) {
        return false;
    }

    @Override
    public boolean updateRegisterSetting(RegisterSetting registerSetting) {
        return false;
    }

    @Override
    public boolean updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        return false;
    }

    @Override
    public boolean updateRepoConfig(RepositoryConfig repositoryConfig) {
        return false;
    }

    @Override
    public boolean updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting) {
        return false;
    }

    @Override
    public boolean updateScheduledRebootSetting(ScheduledRestartSetting scheduledRebootSetting) {
        return false;
    }

    @Override
    public boolean updateSecuritySetting(SecuritySetting securitySetting) {
        return false;
    }

    @Override
    public boolean updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        return false;
    }

    /**
     * The language string is not stored; false for any value, an empty one included.
     */
    @Override
    public boolean updateServiceLanguageConfig(String serviceLanguage) {
        return false;
    }

    @Override
    public boolean updateServiceStorageConfigInfo(ServiceStorageInfo serviceStorageInfo) {
        return false;
    }

    /**
     * The token is not stored, so a later getServiceToken on the empty config still gives null.
     */
    @Override
    public boolean updateServiceToken(String token) {
        return false;
    }

    /**
     * The generic updateSetting overloads take objects with labels, classes and name mappings;
     * each reads none of them and reports false.
     */
    @Override
    public boolean updateSetting(Object setting, String label) {
        return false;
    }

    @Override
    public boolean updateSetting(Object setting, String propertyName, String[] labels, Class[] classes) {
        return false;
    }

    /**
     * The property name mapping and value names are ignored along with the settings object.
     */
    @Override
    public boolean updateSetting(String[] propertyNames, Object newSettings, String label, String[] valueNames, Class[] classes, Map<String, String> propertyNameMapping) {
        return false;
    }

    @Override
    public boolean updateShareSetting(IportalShareSetting shareSetting) {
        return false;
    }

    @Override
    public boolean updateSparkServerSetting(SparkServerSetting sparkServerSetting) {
        return false;
    }

    @Override
    public boolean updateStorageSetting(StorageSetting storageSetting) {
        return false;
    }

    /**
     * Like every other update here, the license setting is not saved and the result is false.
     */
    @Override
    public boolean updateWebLicenseSetting(WebLicenseSetting webLicenseSetting) {
        return false;
    }
}
