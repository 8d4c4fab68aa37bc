/*
 * Supplies an empty body for every callback of ServerConfigurationListener, so a listener that
 * cares about only a few configuration events can extend it and override just those. Every method
 * ignores its arguments, returns nothing, throws nothing and touches no state, since the class has
 * no fields. It is not declared abstract, so it can also be instantiated directly as a listener
 * that does nothing. Several callbacks report the same kind of change in different shapes, such as
 * by name, by object or in batches, and none of them calls another, so a subclass has to override
 * each shape it wants to see.
 */
package com.torrerio.server.config;

import java.util.List;
import java.util.Map;

/**
 * 服务器配置监听器空实现
 */
public class AbstractServerConfigurationListener implements ServerConfigurationListener {

    /**
     * Gets the whole configuration and the one key that changed; the default ignores both, and the
     * varargs overloads below are not routed here, so overriding this alone misses multi-key
     * updates.
     */
    @Override
    public void onGlobalPropertyUpdated(ServerConfiguration serverConfiguration, String key) {

    }

    /**
     * keys arrives as a zero-length array when the caller passes no keys, and as null only if a
     * caller passes null explicitly; the empty default copes with both.
     */
    @Override
    public void onGlobalPropertiesUpdated(ServerConfiguration serverConfiguration, String... keys) {

    }

    /**
     * Removal counterpart of the method above, with the same varargs rules for empty or null keys.
     */
    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration serverConfiguration, String... keys) {

    }

    @Override
    public void onClusterSettingUpdated(ClusterSetting clusterSetting) {

    }

    @Override
    public void onClusterReportersUndated(List<? extends ReporterSetting> reporterSettingList) {

    }

    @Override
    public void onClusterControllableSettingUpdated(ClusterControllableSetting clusterControllableSetting) {

    }

    @Override
    public void onWebappHostInfoUpdated(WebappHostInfo webappHostInfo) {

    }

    @Override
    public void onHarLogConfigUpdated(HarLogConfig harLogConfig) {

    }

    @Override
    public void onEmailNotifierSettingUpdated(EmailNotifierSetting emailNotifierSetting) {

    }

    @Override
    public void onScheduledRebootSettingUpdated(ScheduledRestartSetting scheduledRestartSetting) {

    }

    @Override
    public void onScheduledBackupSettingUpdated(ScheduledBackupSetting scheduledBackupSetting) {

    }

    @Override
    public void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig) {

    }

    /**
     * Added storage settings arrive as whole objects, while the matching removal below passes only
     * the setting name, so an override of the removal cannot read the removed object's fields.
     */
    @Override
    public void onStorageSettingAdded(StorageSetting storageSetting) {

    }

    @Override
    public void onStorageSettingRemoved(String storageSettingName) {

    }

    @Override
    public void onClusterServiceConfigUpdated(ClusterServiceConfig config) {

    }

    @Override
    public void onClusterMemberInfoUpdated(ClusterMemberInfo info) {

    }

    @Override
    public void onHostInfoUpdated(HostInfo hostInfo) {

    }

    /**
     * 添加数据源配置，参见 {@link ProviderSetting}
     *
     * @param providerSetting 数据源配置
     */
    @Override
    public void onAddProviderSetting(ProviderSetting providerSetting) {

    }

    /**
     * 添加数据源集配置，参见 {@link ProviderSettingSet}
     *
     * @param providerSettingSet 数据源集配置
     */
    @Override
    public void onAddProviderSettingSet(ProviderSettingSet providerSettingSet) {

    }

    /**
     * 添加组件配置，参见 {@link ComponentSetting}
     *
     * @param componentSetting 组件配置
     */
    @Override
    public void onAddComponentSetting(ComponentSetting componentSetting) {

    }

    /**
     * 添加组件集配置，参见 {@link ComponentSettingSet}
     *
     * @param componentSettingSet 组件集配置
     */
    @Override
    public void onAddComponentSettingSet(ComponentSettingSet componentSettingSet) {

    }

    /**
     * 添加接口配置，参见 {@link InterfaceSetting}
     *
     * @param interfaceSetting 接口配置
     */
    @Override
    public void onAddInterfaceSetting(InterfaceSetting interfaceSetting) {

    }

    /**
     * 编辑数据源相关配置
     */
    @Override
    public void onEditProviderSetting(String oldProviderSettingName, ProviderSetting providerSetting) {

    }

    /**
     * 编辑数据源集相关配置
     */
    @Override
    public void onEditProviderSettingSet(String oldProviderSettingSetName, ProviderSettingSet providerSettingSet) {

    }

    /**
     * 编辑组件相关配置
     */
    @Override
    public void onEditComponentSetting(String oldComponentSettingName, ComponentSetting componentSetting) {

    }

    /**
     * 编辑组件集相关配置
     */
    @Override
    public void onEditComponentSettingSet(String oldComponentSettingSetName, ComponentSettingSet componentSettingSet) {

    }

    /**
     * 编辑接口相关配置
     */
    @Override
    public void onEditInterfaceSetting(String oldInterfaceSettingName, InterfaceSetting interfaceSetting) {

    }

    /**
     * 移除数据源相关配置
     *
     * @param providerSettingName 该数据源的名称
     */
    @Override
    public void onRemoveProviderSetting(String providerSettingName) {

    }

    /**
     * 移除数据源集相关配置
     *
     * @param providerSettingSetName 该数据源集的名称
     */
    @Override
    public void onRemoveProviderSettingSet(String providerSettingSetName) {

    }

    /**
     * 移除组件相关配置
     *
     * @param componentSettingName 该组件配置的名称
     */
    @Override
    public void onRemoveComponentSetting(String componentSettingName) {

    }

    /**
     * 移除组件集相关配置
     *
     * @param componentSettingSetName 该组件集的名称
     */
    @Override
    public void onRemoveComponentSettingSet(String componentSettingSetName) {

    }

    /**
     * 移除接口相关配置
     *
     * @param interfaceSettingName 该接口配置的名称
     */
    @Override
    public void onRemoveInterfaceSetting(String interfaceSettingName) {

    }

    /**
     * 删除多个数据源
     *
     * @param providerSettingNames 一组数据源的名称
     */
    @Override
    public void onRemoveProviders(List<String> providerSettingNames) {

    }

    /**
     * 删除多个数据源集
     *
     * @param providerSetSettingNames 一组数据源集的名称
     */
    @Override
    public void onRemoveProviderSets(List<String> providerSetSettingNames) {

    }

    /**
     * 删除多个组件
     *
     * @param componentSettingNames 一组组件的名称
     */
    @Override
    public void onRemoveComponents(List<String> componentSettingNames) {

    }

    /**
     * 删除多个组件集
     *
     * @param componentSetSettingNames 一组组件集的名称
     */
    @Override
    public void onRemoveComponentSets(List<String> componentSetSettingNames) {

    }

    /**
     * 删除多个接口
     *
     * @param interfaceSettingNames 一组接口的名称
     */
    @Override
    public void onRemoveInterfaces(List<String> interfaceSettingNames) {

    }

    /**
     * Elements are typed Object, so an override has to check and cast each one itself.
     */
    @Override
    public void onUpdateServiceInstances(List<Object> settings) {

    }

    @Override
    public void onServiceTokenUpdated(String serviceToken) {

    }

    @Override
    public void onProxyAliasesSettingUpdated(ProxyAliasesSetting proxyAliasesSetting) {

    }

    @Override
    @Deprecated
    public void onIportalSettingUpdated(IportalSetting iportalSetting) {

    }

    /**
     * Object-style added callback, separate from onAddProviderSetting above; both are empty, and
     * overriding one of them leaves the other a no-op, so check which one the caller fires before
     * overriding.
     */
    @Override
    public void onProviderSettingAdded(ProviderSetting providerSetting) {

    }

    @Override
    public void onProviderSettingSetAdded(ProviderSettingSet providerSettingSet) {

    }

    @Override
    public void onComponentSettingAdded(ComponentSetting componentSetting) {

    }

    @Override
    public void onComponentSettingSetAdded(ComponentSettingSet componentSettingSet) {

    }

    @Override
    public void onInterfaceSettingAdded(InterfaceSetting interfaceSetting) {

    }

    /**
     * Receives two ProviderSetting objects, unlike onEditProviderSetting, which gets an old name
     * plus the new setting; nothing compares them here.
     */
    @Override
    public void onProviderSettingUpdated(ProviderSetting apiProviderSetting,
                                         ProviderSetting providerSetting) {

    }

    @Override
    public void onProviderSettingSetUpdated(ProviderSettingSet apiProviderSettingSet,
                                            ProviderSettingSet providerSettingSet) {

    }

    /**
     * For the component, component-set and interface variants the second parameter is named as the
     * new value; the default reads neither.
     */
    @Override
    public void onComponentSettingUpdated(ComponentSetting componentSetting,
                                          ComponentSetting newComponentSetting) {

    }

    @Override
    public void onComponentSettingSetUpdated(ComponentSettingSet componentSettingSet,
                                             ComponentSettingSet newComponentSettingSet) {

    }

    @Override
    public void onInterfaceSettingUpdated(InterfaceSetting interfaceSetting,
                                          InterfaceSetting newInterfaceSetting) {

    }

    /**
     * Gets the removed setting object itself, whereas onRemoveProviderSetting gets only its name.
     */
    @Override
    public void onProviderSettingRemoved(ProviderSetting providerSetting) {

    }

    @Override
    public void onProviderSettingSetRemoved(ProviderSettingSet providerSettingSet) {

    }

    @Override
    public void onComponentSettingRemoved(ComponentSetting componentSetting) {

    }

    @Override
    public void onComponentSettingSetRemoved(ComponentSettingSet componentSettingSet) {

    }

    @Override
    public void onInterfaceSettingRemoved(InterfaceSetting interfaceSetting) {

    }

    /**
     * Batch form taking whole objects; it does not call onProviderSettingRemoved per element, so
     * an override of the single-item form never sees batch removals, and an empty list is simply
     * ignored.
     */
    @Override
    public void onProvidersRemoved(List<ProviderSetting> providerSettings) {

    }

    @Override
    public void onProviderSetsRemoved(List<ProviderSettingSet> providerSetSettings) {

    }

    @Override
    public void onComponentsRemoved(List<ComponentSetting> componentSettings) {

    }

    @Override
    public void onComponentSetsRemoved(List<ComponentSettingSet> componentSetSettings) {

    }

    @Override
    public void onInterfacesRemoved(List<InterfaceSetting> interfaceSettings) {

    }

    @Override
    public void onRelayServiceSetting(RelayServiceSetting relayServiceSetting) {

    }

    @Override
    public void onDataStorageSettingUpdated(DataStorageSetting ataStorageSetting) {

    }

    @Override
    public void onCustomDirectorySettingUpdated(CustomDirectorySetting customDirectorySetting) {

    }

    @Override
    public void onRegisterSettingUpdated(RegisterSetting registerSetting) {

    }

    @Override
    public void onDefaultInternetBuildinMapUpdated(IportalDefaultInternetBuildinMapSetting internetBuildInMapSetting) {

    }

    @Override
    public void onDepartmentSettingUpdated(IportalDepartmentSetting departmentSetting) {

    }

    @Override
    public void onDefaultLocalBuildinMapSettingUpdated(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting) {

    }

    @Override
    public void onProxyNetworkSegmentConfigUpdated(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {

    }

    @Override
    public void onGroupSettingUpdated(IportalGroupSetting groupSetting) {

    }

    @Override
    public void onIportalEmailNotifierSettingUpdated(IportalEmailNotifierSetting emailNotifierSetting) {

    }

    @Override
    public void onIportalMapsSettingUpdated(IportalMapsSetting mapsSetting) {
    }

    /**
     * The three updateSetting overloads take the new setting with a path, with a key plus alias
     * names and types, or additionally with parent node names and attributes; none delegates to
     * another, so each needed overload must be overridden separately.
     */
    @Override
    public void updateSetting(Object newSetting, String actualSettingPath) {

    }

    @Override
    public void updateSetting(Object newSetting, String actualSettingKey, String[] aliasNames, Class[] aliasTypes) {

    }

    /**
     * aliasTypes is a raw Class array, so overrides get no generic type check on its elements.
     */
    @Override
    public void updateSetting(String[] parentNodeNames, Object newSetting, String actualSettingKey, String[] aliasNames,
                              Class[] aliasTypes, Map<String, String> attributes) {

    }

    @Override
    public void onUpdateServiceStorageConfig(ServiceStorageInfo serviceStorageInfo) {

    }

    @Override
    public void onUpdateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {

    }

    @Override
    public void onUpdateMQInfo(MQInfo mqInfo) {

    }

    /**
     * A method added to ServerConfigurationListener without a default body needs an empty override
     * here as well, because this class is concrete and would otherwise fail to compile.
     */
    @Override
    public void onUpdateGISSiteConfig(GISSiteConfig gisSiteConfig) {
    }
}
