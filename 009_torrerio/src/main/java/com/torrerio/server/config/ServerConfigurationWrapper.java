/*
 * Implements ServerConfiguration by forwarding each call to one ServerConfiguration given at
 * construction, passing arguments, results and exceptions through unchanged. Because the class is
 * not final, a subclass can override chosen methods and keep forwarding for the rest. Listeners,
 * managers and settings are all held by the delegate, and the wrapper keeps no state beside that
 * reference. getInstanceWithoutSecurity is the only method that does not forward: it returns the
 * wrapper itself.
 */
package com.torrerio.server.config;

import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.util.List;
import java.util.Map;

/**
 * 该类是ServerConfiguration的简单实现方式，所有操作都委托给被包装的ServerConfiguration。
 */
public class ServerConfigurationWrapper implements ServerConfiguration {

	/**
	 * This is private and assigned only in the constructor, so every call made over the wrapper's
	 * lifetime reaches the same object.
	 */
	private ServerConfiguration delegate;

	/**
	 * There is no null check. A null delegate is stored as given, and each forwarding method then
	 * throws NullPointerException on its first use, while getInstanceWithoutSecurity still returns
	 * this.
	 */
	public ServerConfigurationWrapper(ServerConfiguration delegate) {
		this.delegate = delegate;
	}

	@Override
	public String setGlobalProperty(String key, String value) {
		// Whatever String the delegate returns is handed back without being inspected, so what the
		// result means is up to the delegate.
		return delegate.setGlobalProperty(key, value);
	}

	@Override
	public void removeGlobalProperties(String... keys) {
		// The varargs array is passed on as the same array reference. An empty array or a null
		// array reaches the delegate exactly as it arrived.
		delegate.removeGlobalProperties(keys);
	}

	@Override
	public Map<String, String> getGlobalProperties() {
		// The map is returned exactly as the delegate produced it. The wrapper makes no copy, so
		// changes a caller makes affect whatever object the delegate handed out.
		return delegate.getGlobalProperties();
	}

	@Override
	public void addListener(ServerConfigurationListener listener) {
		// The listener is registered on the delegate, because the wrapper has no listener list of
		// its own. Whether and when listeners are notified depends entirely on the delegate.
		delegate.addListener(listener);
	}

	@Override
	public void setClusterManager(ClusterManager value) {
		// This manager setter, and the two that follow it, store nothing here. A later read of the
		// manager or of its effects also goes through the delegate.
		delegate.setClusterManager(value);
	}

	@Override
	public void setServerRestartManager(ServerRestartManager value) {
		delegate.setServerRestartManager(value);
	}

	@Override
	public void setMessageQueueConfigManager(MessageQueueConfigManager value) {
		delegate.setMessageQueueConfigManager(value);
	}

	@Override
	public ClusterSetting getClusterSetting() {
		return delegate.getClusterSetting();
	}

	@Override
	public void updateClusterSetting(ClusterSetting clusterSetting) {
		// No validation happens in the wrapper. A null or partial setting reaches the delegate as
		// given, and any exception the delegate throws propagates to the caller.
		delegate.updateClusterSetting(clusterSetting);
	}

	@Override
	public void updateClusterReporter(List<ReporterSetting> clusterReporters) {
		// The list is forwarded by reference. If the caller changes it after this call, the change
		// is visible to anything the delegate kept.
		delegate.updateClusterReporter(clusterReporters);
	}

	@Override
	public List<ReporterInfo> getReporterInfos() {
		return delegate.getReporterInfos();
	}

	@Override
	public void setHarLogConfigManager(HarLogConfigManager harLogConfigManager) {
		delegate.setHarLogConfigManager(harLogConfigManager);
	}

	@Override
	public void updateHarLogConfig(HarLogConfig harLogConfig) {
		// Like the other update methods, this one returns nothing. A caller that needs the stored
		// result must read it back through getHarLogConfig.
		delegate.updateHarLogConfig(harLogConfig);
	}

	@Override
	public HarLogConfig getHarLogConfig() {
		return delegate.getHarLogConfig();
	}

	@Override
	public EmailNotifierSetting getEmailNotifierSetting() {
		return delegate.getEmailNotifierSetting();
	}

	@Override
	public void updateEmailNotifierSetting(EmailNotifierSetting emailNotifier) {
		// The update and its matching getter both go to the same delegate, so a value written here
		// is read back from that object.
		delegate.updateEmailNotifierSetting(emailNotifier);
	}

	@Override
	public ScheduledRestartSetting getScheduledRestartSetting() {
		return delegate.getScheduledRestartSetting();
	}

	@Override
	public ScheduledBackupSetting getScheduledBackupSetting() {
		return delegate.getScheduledBackupSetting();
	}

	@Override
	public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
		delegate.updateMessageQueueConfig(messageQueueConfig);
	}

	@Override
	public MessageQueueConfig getMessageQueueConfig() {
		return delegate.getMessageQueueConfig();
	}

	@Override
	public void updateScheduledRebootSetting(
			ScheduledRestartSetting scheduledRestartSetting) {
		delegate.updateScheduledRebootSetting(scheduledRestartSetting);
	}

	@Override
	public void updateScheduledBackupSetting(
			ScheduledBackupSetting scheduledBackupSetting) {
		delegate.updateScheduledBackupSetting(scheduledBackupSetting);
	}

	@Override
	public void updateGlobalProperties(Map<String, String> globalProperties) {
		// The whole map is forwarded in one call. How it is merged with values set through
		// setGlobalProperty or removeGlobalProperties is decided by the delegate.
		delegate.updateGlobalProperties(globalProperties);
	}

	@Override
	public void addStorageSetting(StorageSetting setting) {
		delegate.addStorageSetting(setting);
	}

	@Override
	public void removeStorageSetting(String name) {
		delegate.removeStorageSetting(name);
	}

	@Override
	public void updateStorageSettings(List<StorageSetting> settings) {
		// The list reaches the delegate unchanged, so an empty list or a list containing duplicate
		// entries is handled according to the delegate's rules.
		delegate.updateStorageSettings(settings);
	}

	@Override
	public void setClusterServiceManager(
			ClusterServiceManager clusterServiceManager) {
		delegate.setClusterServiceManager(clusterServiceManager);
	}

	@Override
	public void updateClusterServiceConfig(ClusterServiceConfig clusterSetting) {
		delegate.updateClusterServiceConfig(clusterSetting);
	}

	@Override
	public ClusterServiceConfig getClusterServiceConfig() {
		return delegate.getClusterServiceConfig();
	}

	@Override
	public void updateClusterMemberInfo(ClusterMemberInfo clusterMemberInfo) {
		delegate.updateClusterMemberInfo(clusterMemberInfo);
	}

	@Override
	public List<ClusterMemberInfo> getClusterMemberInfos() {
		return delegate.getClusterMemberInfos();
	}

	@Override
	public void updateHostInfo(HostInfo hostInfo) {
		delegate.updateHostInfo(hostInfo);
	}

	@Override
	public List<ComponentSetting> listComponentSettings() {
		return delegate.listComponentSettings();
	}

	@Override
	public List<ServiceSettingInfo> getAllServiceSettings() {
		return delegate.getAllServiceSettings();
	}

	@Override
	public List<ComponentSettingSet> listComponentSettingSets() {
		return delegate.listComponentSettingSets();
	}

	@Override
	public List<ProviderSetting> listProviderSettings() {
		return delegate.listProviderSettings();
	}

	@Override
	public List<ProviderSettingSet> listProviderSettingSets() {
		return delegate.listProviderSettingSets();
	}

	@Override
	public List<InterfaceSetting> listInterfaceSettings() {
		return delegate.listInterfaceSettings();
	}

	@Override
	public List<InstanceInfo> getAllInstanceInfos() {
		return delegate.getAllInstanceInfos();
	}

	@Override
	public ProviderSettingSet getProviderSettingSet(String providerSettingName) {
		// Lookups by name return whatever the delegate yields, null included. The wrapper adds no
		// fallback and no caching.
		return delegate.getProviderSettingSet(providerSettingName);
	}

	@Override
	public ProviderSetting getProviderSetting(String providetSettingName) {
		return delegate.getProviderSetting(providetSettingName);
	}

	@Override
	public ComponentSettingSet getComponentSettingSet(
			String componentSettingName) {
		return delegate.getComponentSettingSet(componentSettingName);
	}

	@Override
	public ComponentSetting getComponentSetting(String componentSettingName) {
		return delegate.getComponentSetting(componentSettingName);
	}

	@Override
	public InstanceInfo getInstanceInfo(String providerName) {
		return delegate.getInstanceInfo(providerName);
	}

	@Override
	public void addProviderSetting(ProviderSetting providerSetting)
			throws InvalidConfigException {
		// InvalidConfigException thrown by the delegate is neither caught nor wrapped here, so
		// callers of the wrapper must handle it just as they would for the delegate.
		delegate.addProviderSetting(providerSetting);
	}

	@Override
	public void removeProviderSetting(String providerSettingName) {
		delegate.removeProviderSetting(providerSettingName);
	}

	@Override
	public void updateProviderSetting(String providerSettingName,
			ProviderSetting providerSetting) throws InvalidConfigException {
		// Both arguments are forwarded in their original order. The same InvalidConfigException
		// pass-through as in addProviderSetting applies.
		delegate.updateProviderSetting(providerSettingName, providerSetting);
	}

	@Override
	public void updateProviderSettingSet(String providerSettingSetName,
			ProviderSettingSet providerSettingSet) {
		// This method has no checked exception, unlike the provider-setting update, so only
		// unchecked failures from the delegate can reach the caller.
		delegate.updateProviderSettingSet(providerSettingSetName,
				providerSettingSet);
	}

	@Override
	public void removeProviderSettingSet(String providerSettingSetName) {
		delegate.removeProviderSettingSet(providerSettingSetName);
	}

	@Override
	public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
		delegate.addProviderSettingSet(providerSettingSet);
	}

	@Override
	public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
		delegate.addComponentSettingSet(componentSettingSet);
	}

	@Override
	public void removeComponentSettingSet(String componentSettingSetName) {
		delegate.removeComponentSettingSet(componentSettingSetName);
	}

	@Override
	public void updateComponentSettingSet(String componentSettingSetName,
			ComponentSettingSet componentSettingSet) {
		delegate.updateComponentSettingSet(componentSettingSetName,
				componentSettingSet);
	}

	@Override
	public void removeInterfaceSetting(String interfaceName) {
		delegate.removeInterfaceSetting(interfaceName);
	}

	@Override
	public void updateInterfaceSetting(String interfaceSettingName,
			InterfaceSetting interfaceSetting) {
		delegate.updateInterfaceSetting(interfaceSettingName, interfaceSetting);
	}

	@Override
	public void addComponentSetting(ComponentSetting componentSetting) {
		delegate.addComponentSetting(componentSetting);
	}

	@Override
	public void removeComponentSetting(String componentSettingName) {
		delegate.removeComponentSetting(componentSettingName);
	}

	@Override
	public void updateComponentSetting(String componentSettingName,
			ComponentSetting componentSetting) {
		delegate.updateComponentSetting(componentSettingName, componentSetting);
	}

	@Override
	public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
		delegate.addInterfaceSetting(interfaceSetting);
	}

	@Override
	public void removeInterfaces(List<String> interfaceSettingNames) {
		// This bulk remove, and the ones below it, hand over the caller's list reference. The
		// wrapper does not iterate over it, so it does not act on each name separately.
		delegate.removeInterfaces(interfaceSettingNames);
	}

	@Override
	public void removeComponentSets(List<String> componentSettingSetNames) {
		delegate.removeComponentSets(componentSettingSetNames);
	}

	@Override
	public void removeComponents(List<String> componentSettingNames) {
		delegate.removeComponents(componentSettingNames);
	}

	@Override
	public void removeProviderSets(List<String> providerSettingSetNames) {
		delegate.removeProviderSets(providerSettingSetNames);
	}

	@Override
	public void removeProviders(List<String> providerSettingNames) {
		delegate.removeProviders(providerSettingNames);
	}

	@Override
	public void removeServices(List<String> serviceInstanceNames) {
		delegate.removeServices(serviceInstanceNames);
	}

	@Override
	public void disableServices(List<String> serviceInstanceNames) {
		// The same list reference is handed to the delegate. What happens with names that are
		// unknown, or already disabled, is up to the delegate.
		delegate.disableServices(serviceInstanceNames);
	}

	@Override
	public void enableServices(List<String> serviceInstanceNames) {
		delegate.enableServices(serviceInstanceNames);
	}

	@Override
	public void restartAllServiceInstances() {
		// This takes no arguments and returns nothing. Its timing and how it reports failure
		// follow the delegate.
		delegate.restartAllServiceInstances();
	}

	@Override
	public String getServiceToken() {
		return delegate.getServiceToken();
	}

	@Override
	public void updateServiceToken(String newToken) {
		// The new token is passed on as given. Reading it back through getServiceToken returns
		// whatever the delegate now holds.
		delegate.updateServiceToken(newToken);
	}

	@Override
	public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
		return delegate.getParticularInstancesOfClusterMembers();
	}

	@Override
	public List<ProxyNodeInfo> getProxyNodeInfos() {
		return delegate.getProxyNodeInfos();
	}

	@Override
	public List<ProxyServiceInfo> getProxyServiceInfos() {
		return delegate.getProxyServiceInfos();
	}

	@Override
	public ProxyAliasesSetting getProxyAliasesSetting() {
		return delegate.getProxyAliasesSetting();
	}

	@Override
	public void updateProxyAliasesSetting(
			ProxyAliasesSetting proxyAliasesSetting) {
		delegate.updateProxyAliasesSetting(proxyAliasesSetting);
	}

	@Override
	public IportalSetting getIportalSetting() {
		return delegate.getIportalSetting();
	}

	/**
	 * The method is marked deprecated, but it still forwards its call just like the others.
	 */
	@Deprecated
	@Override
	public void updateIportalSetting(IportalSetting iportalSetting) {
		delegate.updateIportalSetting(iportalSetting);
	}

	@Override
	public RelayServiceSetting getRelayServiceSetting() {
		return delegate.getRelayServiceSetting();
	}

	@Override
	public void updateRelayServiceSetting(
			RelayServiceSetting relayServiceSetting) {
		delegate.updateRelayServiceSetting(relayServiceSetting);
	}

	@Override
	public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
		return delegate.getProxyNetworkSegmentConfig();
	}

	@Override
	public void updateProxyNetworkSegmentConfig(
			ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
		delegate.updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
	}

	@Override
	public void updateCustomDirectorySetting(
			CustomDirectorySetting customDirectorySetting) {
		delegate.updateCustomDirectorySetting(customDirectorySetting);
	}

	@Override
	public void updateRegisterSetting(RegisterSetting registerSetting) {
		delegate.updateRegisterSetting(registerSetting);
	}

	@Override
	public void updateDefaultInternetBuildinMap(
			IportalDefaultInternetBuildinMapSetting setting) {
		delegate.updateDefaultInternetBuildinMap(setting);
	}

	@Override
	public void updateDepartmentSetting(IportalDepartmentSetting setting) {
		delegate.updateDepartmentSetting(setting);
	}

	@Override
	public void updateDefaultLocalBuildinMapSetting(
			IportalDefaultLocalBuildinMapSetting setting) {
		delegate.updateDefaultLocalBuildinMapSetting(setting);
	}

	@Override
	public void updateGroupSetting(IportalGroupSetting setting) {
		delegate.updateGroupSetting(setting);
	}

	@Override
	public void updateIportalEmailNotifierSetting(
			IportalEmailNotifierSetting setting) {
		delegate.updateIportalEmailNotifierSetting(setting);
	}

	@Override
	public void updateMapsSetting(IportalMapsSetting iportalMapsSetting) {
		// Each of these map, group, department and notifier updates goes to its own method on the
		// delegate. None of them goes through the generic updateSetting overloads.
		delegate.updateMapsSetting(iportalMapsSetting);
	}

	@Override
	public ServerConfiguration getInstanceWithoutSecurity() {
		// This returns this rather than calling the delegate's getInstanceWithoutSecurity. The
		// caller therefore gets the wrapper, and any subclass overrides still apply to later
		// calls, while the delegate's own version of this method is never used.
		return this;
	}

	@Override
	public void updateSetting(Object object, String nodeName) {
		// Each of the three updateSetting overloads forwards its arguments in the same order and
		// with the same array references. The arrays are not copied or checked against one
		// another, so their lengths and pairing are the caller's responsibility.
		delegate.updateSetting(object, nodeName);
	}

	@Override
	public void updateSetting(Object object, String rootNodeName,
			String[] childNodeNames, Class[] childClasses) {
		delegate.updateSetting(object, rootNodeName, childNodeNames,
				childClasses);
	}

	@Override
	public void updateSetting(String[] respectiveParents, Object setting,
			String settingParent, String[] settingChildName,
			Class[] settingChildType, Map<String, String> group) {
		// The group map and the four arrays reach the delegate as the very objects the caller
		// passed.
		delegate.updateSetting(respectiveParents, setting, settingParent,
				settingChildName, settingChildType, group);
	}

	@Override
	public HostInfo getHostInfo() {
		return delegate.getHostInfo();
	}

	@Override
	public void updateServiceStorageConfig(ServiceStorageInfo info) {
		delegate.updateServiceStorageConfig(info);
	}

	@Override
	public ServiceStorageInfo getServiceStorageConfigInfo() {
		return delegate.getServiceStorageConfigInfo();
	}

	@Override
	public void updateMQInfo(MQInfo info) {
		delegate.updateMQInfo(info);
	}

	@Override
	public MQInfo getMQInfo() {
		return delegate.getMQInfo();
	}

	@Override
	public ServiceInstanceManager getServiceInstanceManager() {
		return delegate.getServiceInstanceManager();
	}

	@Override
	public void updateServiceInstanceManager(
			ServiceInstanceManager serviceInstanceManager) {
		// The manager object is forwarded by reference. A later getServiceInstanceManager call
		// returns whatever the delegate stored, which might or might not be the same instance.
		delegate.updateServiceInstanceManager(serviceInstanceManager);
	}

	@Override
	public Map<String, String[]> getAllInstanceLabel() {
		return delegate.getAllInstanceLabel();
	}

	@Override
	public void updateInstanceLabel(String label,
			String serviceComponentSetOrComponentName,
			String serviceInterfaceName,
			Boolean isInstanceInComponentSetOrComponent) {
		// The Boolean flag is forwarded still boxed, so a null value reaches the delegate without
		// being unboxed here.
		delegate.updateInstanceLabel(label, serviceComponentSetOrComponentName,
				serviceInterfaceName, isInstanceInComponentSetOrComponent);
	}

	@Override
	public void updateGISSiteConfig(GISSiteConfig config) {
		delegate.updateGISSiteConfig(config);
	}

	@Override
	public GISSiteConfig getGISSiteConfig() {
		return delegate.getGISSiteConfig();
	}
}
