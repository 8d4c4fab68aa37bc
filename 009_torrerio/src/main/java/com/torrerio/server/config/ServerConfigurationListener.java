package com.torrerio.server.config;

import java.util.List;
import java.util.Map;

public interface ServerConfigurationListener {

	/**
	 * 全局属性更新
	 *
	 * @param configuration 服务配置
	 * @param name          全局属性名
	 */
	void onGlobalPropertyUpdated(ServerConfiguration configuration, String name);

	/**
	 * 移除全局属性事件
	 *
	 * @param configuration 配置对象
	 * @param names         名字
	 */
	void onGlobalPropertiesRemoved(ServerConfiguration configuration, String... names);

	/**
	 * 更新全局属性的事件
	 *
	 * @param configuration 配置对象
	 * @param globalNames   全局配置属性
	 */
	void onGlobalPropertiesUpdated(ServerConfiguration configuration, String... globalNames);

	/**
	 * 集群配置更新
	 *
	 * @param newSetting 新的配置
	 */
	void onClusterSettingUpdated(ClusterSetting newSetting);

	/**
	 * 集群侦听器配置更新
	 * @param ClusterReportersSetting 集群侦听器配置
	 */
	void onClusterReportersUndated(List<? extends ReporterSetting> ClusterReportersSetting);

	/**
	 * 控制更新服务集群
	 *
	 * @param newSetting 更新配置信息
	 */
	void onClusterControllableSettingUpdated(ClusterControllableSetting newSetting);

	/**
	 * 主机信息更新
	 *
	 * @param hostInfo 配置数据
	 */
	void onWebappHostInfoUpdated(WebappHostInfo hostInfo);

	/**
	 * 日志更新
	 *
	 * @param newConfig 新的配置
	 */
	void onHarLogConfigUpdated(HarLogConfig newConfig);

	/**
	 * 监听邮件设置更新
	 *
	 * @param emailSetting 邮件设置
	 */
	void onEmailNotifierSettingUpdated(EmailNotifierSetting emailSetting);

	/**
	 * 定时重启设置更新
	 *
	 * @param scheduledRestartSetting 重启设置
	 */
	void onScheduledRebootSettingUpdated(ScheduledRestartSetting scheduledRestartSetting);

	/**
	 * 定时备份设置更新
	 *
	 * @param newSetting 备份设置
	 */
	void onScheduledBackupSettingUpdated(ScheduledBackupSetting newSetting);

	/**
	 * 消息队列配置更新
	 *
	 * @param messageQueueConfig 集群消息队列配置
	 */
	void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig);

	/**
	 * 添加数据仓库配置
	 *
	 * @param storageSetting 数据仓库配置
	 */
	void onStorageSettingAdded(StorageSetting storageSetting);

	/**
	 * 删除数据仓库配置
	 *
	 * @param storageSetting 数据仓库配置名称
	 */
	void onStorageSettingRemoved(String storageSetting);

	/**
	 * 更新分组信息
	 *
	 * @param clusterServiceConfig 分组配置信息
	 */
	void onClusterServiceConfigUpdated(ClusterServiceConfig clusterServiceConfig);

	/**
	 * 更新集群成员信息对象。 配置用户自定义字段等
	 *
	 * @param groupInfo 组成员信息
	 */
	void onClusterMemberInfoUpdated(ClusterMemberInfo groupInfo);

	/**
	 * 主机信息更新
	 *
	 * @param hostInfo 更新主机信息
	 */
	void onHostInfoUpdated(final HostInfo hostInfo);

	/**
	 * 当一个提供者的配置被添加的时候立即触发该事件
	 *
	 * @param provider 提供者配置
	 */
	void onAddProviderSetting(ProviderSetting provider);

	/**
	 * 监听添加提供者的的操作事件
	 *
	 * @param provider 提供者配置
	 */
	void onProviderSettingAdded(ProviderSetting provider);

	/**
	 * 监听添加提供者集配置的操作事件
	 *
	 * @param providerSettingSet 添加的提供者配置信息
	 */
	void onAddProviderSettingSet(ProviderSettingSet providerSettingSet);

	/**
	 * 监听添加提供者集配置的操作事件
	 *
	 * @param providerSettingSet 添加的提供者配置信息
	 */
	void onProviderSettingSetAdded(ProviderSettingSet providerSettingSet);

	/**
	 * 添加待添加的的组件配置之前触发事件的监听
	 *
	 * @param component 组件配置
	 */
	void onAddComponentSetting(ComponentSetting component);

	/**
	 * 根据添加的组件配置触发事件的监听
	 *
	 * @param component 组件配置
	 */
	void onComponentSettingAdded(ComponentSetting component);

	/**
	 * 添加之前触发添加之前的组件集配置
	 *
	 * @param componentSettingSet 配置信息
	 */
	void onAddComponentSettingSet(ComponentSettingSet componentSettingSet);

	/**
	 * 触发事件当添加组件集配置的时候
	 *
	 * @param componentSettingSet 组件集配置事件
	 */
	void onComponentSettingSetAdded(ComponentSettingSet componentSettingSet);

	/**
	 * 触发事件当添加接口实例的配置之前
	 *
	 * @param proxyInstance 接口实例配置
	 */
	void onAddInterfaceSetting(InterfaceSetting proxyInstance);

	/**
	 * 触发事件当添加接口配置的时候
	 *
	 * @param proxyInstance 接口实例配置
	 */
	void onInterfaceSettingAdded(InterfaceSetting proxyInstance);

	/**
	 * 更新提供者配置之前触发的事件
	 *
	 * @param id              新的提供者的ID
	 * @param providerSetting 提供者的配置信息
	 */
	void onEditProviderSetting(String id, ProviderSetting providerSetting);

	/**
	 * 更新提供者配置集之前触发的事件
	 *
	 * @param id                  提供者集的ID
	 * @param providerSettingSets 提供者配置集
	 */
	void onEditProviderSettingSet(String id, ProviderSettingSet providerSettingSets);

	/**
	 * 更新组件配置的时候触发的监听
	 *
	 * @param id        组件ID
	 * @param component 组件配置
	 */
	void onEditComponentSetting(String id, ComponentSetting component);

	/**
	 * 更新组件集配置的时候触发的监听
	 *
	 * @param id      组件集ID
	 * @param set 组件配置集
	 */
	void onEditComponentSettingSet(String id, ComponentSettingSet set);

	/**
	 * 更新接口实例配置的时候触发的事件
	 *
	 * @param id    接口ID
	 * @param proxy 接口实例
	 */
	void onEditInterfaceSetting(String id, InterfaceSetting proxy);

	/**
	 * 触发事件更新一个提供者配置
	 *
	 * @param oldSetting 旧的提供者配置
	 * @param newSetting 新的提供者配置
	 */
	void onProviderSettingUpdated(ProviderSetting oldSetting, ProviderSetting newSetting);

	/**
	 * 触发事件当一个提供者集配置被更新的时候
	 *
	 * @param newSet 新的提供者集配置
	 * @param oldSet 旧的提供者集配置
	 */
	void onProviderSettingSetUpdated(ProviderSettingSet newSet, ProviderSettingSet oldSet);

	/**
	 * 触发事件当组件配置更新的时候
	 *
	 * @param oldCom 旧的组件配置
	 * @param newCom 新的组件配置
	 */
	void onComponentSettingUpdated(ComponentSetting oldCom, ComponentSetting newCom);

	/**
	 * 触发事件当更新一个组件集配置的时候
	 *
	 * @param newCom 新的组件集配置
	 * @param oldCom 旧的组件集配置
	 */
	void onComponentSettingSetUpdated(ComponentSettingSet newCom, ComponentSettingSet oldCom);

	/**
	 * 触发事件当接口实例配置被更新的时候
	 *
	 * @param oldSetting 旧的配置
	 * @param newSetting 新的配置
	 */
	void onInterfaceSettingUpdated(InterfaceSetting oldSetting, InterfaceSetting newSetting);

	/**
	 * 事件处理，在提供者配置暂时移除的时候
	 *
	 * @param providerId 提供者ID
	 */
	void onRemoveProviderSetting(String providerId);

	/**
	 * 事件处理，在提供者集配置暂时移除的时候
	 *
	 * @param providerId 提供者集ID
	 */
	void onRemoveProviderSettingSet(String providerId);

	/**
	 * 事件处理，在组件配置暂时移除的时候
	 *
	 * @param componentId 组件ID
	 */
	void onRemoveComponentSetting(String componentId);

	/**
	 * 事件处理，在组件集配置暂时移除的时候
	 *
	 * @param componentId 组件集ID
	 */
	void onRemoveComponentSettingSet(String componentId);

	/**
	 * 事件处理，在接口实例配置移除的时候
	 *
	 * @param interfaceId 接口ID
	 */
	void onRemoveInterfaceSetting(String interfaceId);

	/**
	 * 事件处理，在删除提供者配置的时候
	 *
	 * @param providers 待删除的提供者配置的ID
	 */
	void onRemoveProviders(List<String> providers);

	/**
	 * 事件处理，在删除提供者集配置的时候
	 *
	 * @param providerSets 待删除的提供者集配置的ID
	 */
	void onRemoveProviderSets(List<String> providerSets);

	/**
	 * 事件处理，在删除组件配置的时候
	 *
	 * @param components 待删除的组件配置的ID
	 */
	void onRemoveComponents(List<String> components);

	/**
	 * 事件处理，在删除组件集配置的时候
	 *
	 * @param componentSets 待删除的组件集配置ID
	 */
	void onRemoveComponentSets(List<String> componentSets);

	/**
	 * 事件处理，在删除接口实例配置的时候
	 *
	 * @param interfaces 待删除的配置ID
	 */
	void onRemoveInterfaces(List<String> interfaces);

	/**
	 * 触发事件当移除提供者配置的时候
	 *
	 * @param setting 提供者设置
	 */
	void onProviderSettingRemoved(ProviderSetting setting);

	/**
	 * 触发事件当移除提供者集的配置时会触发监听处理
	 *
	 * @param setting 提供者集配置
	 */
	void onProviderSettingSetRemoved(ProviderSettingSet setting);

	/**
	 * 触发事件当移除组件配置的时候
	 *
	 * @param setting 组件配置
	 */
	void onComponentSettingRemoved(ComponentSetting setting);

	/**
	 * 触发事件当移除组件集配置的时候
	 *
	 * @param setting 组件集配置
	 */
	void onComponentSettingSetRemoved(ComponentSettingSet setting);

	/**
	 * 触发事件当接口实例配置暂时移除的时候
	 *
	 * @param setting 接口实例配置
	 */
	void onInterfaceSettingRemoved(InterfaceSetting setting);

	/**
	 * 触发事件当批量移除提供者配置的时候
	 *
	 * @param providers 提供者配置
	 */
	void onProvidersRemoved(List<ProviderSetting> providers);

	/**
	 * 触发事件当批量移除提供者集配置的时候
	 *
	 * @param providerSettingSets 提供者集配置
	 */
	void onProviderSetsRemoved(List<ProviderSettingSet> providerSettingSets);

	/**
	 * 触发事件当批量移除组件配置的时候
	 *
	 * @param components 组件配置
	 */
	void onComponentsRemoved(List<ComponentSetting> components);

	/**
	 * 触发事件当批量移除组件集配置的时候
	 *
	 * @param set 组件集配置
	 */
	void onComponentSetsRemoved(List<ComponentSettingSet> set);

	/**
	 * 触发事件当批量移除接口实例配置的时候
	 *
	 * @param setting 接口实例配置
	 */
	void onInterfacesRemoved(List<InterfaceSetting> setting);

	/**
	 * 通过组件服务数目更新服务实例数目
	 */
	void onUpdateServiceInstances(List<Object> services);

	void onServiceTokenUpdated(String token);

	void onProxyAliasesSettingUpdated(ProxyAliasesSetting proxyAliasesSetting);

	@Deprecated
	void onIportalSettingUpdated(IportalSetting setting);

	/**
	 * 当中继服务设置更新的时候触发的事件
	 *
	 * @param oldSetting 中继服务配置
	 */
	void onRelayServiceSetting(RelayServiceSetting oldSetting);

	/**
	 * 专网代理网段设置更新的时候触发的事件
	 *
	 * @param config 专网代理网段配置
	 */
	void onProxyNetworkSegmentConfigUpdated(ProxyNetworkSegmentConfig config);

	/**
	 * 数据存储配置更新的时候触发的事件
	 *
	 * @param storageSetting 数据存储配置
	 */
	void onDataStorageSettingUpdated(DataStorageSetting storageSetting);

	/**
	 * 触发事件 当服务存储配置更新的时候
	 *
	 * @param iPortalStorageSetting 数据存储
	 */
	void onUpdateServiceStorageConfig(ServiceStorageInfo iPortalStorageSetting);

	void onUpdateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager);

	/**
	 * 消息队列配置更新的时候触发的事件
	 *
	 * @param mqInfo 消息队列信息
	 */
	void onUpdateMQInfo(MQInfo mqInfo);

	/**
	 * gis配置更新的时候触发的事件
	 *
	 * @param gisSiteConfig gis分区配置
	 */
	void onUpdateGISSiteConfig(GISSiteConfig gisSiteConfig);

	/**
	 * 注册更新的时候触发的事件
	 *
	 * @param registerSetting
	 */
	void onRegisterSettingUpdated(RegisterSetting registerSetting);

	/**
	 * 当外网底图的配置发生更新的时候触发事件处理
	 *
	 * @param defaultInternetBuildinMapSetting
	 */
	void onDefaultInternetBuildinMapUpdated(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting);

	/**
	 * 当自定义目录服务配置发生更新的时候触发
	 *
	 * @param customDirectorySetting 自定义目录服务配置
	 */
	void onCustomDirectorySettingUpdated(CustomDirectorySetting customDirectorySetting);

	/**
	 * 单位库|部门配置信息更新的时候触发
	 * @param departmentSetting 单位库|部门信息配置
	 */
	void onDepartmentSettingUpdated(IportalDepartmentSetting departmentSetting);

	/**
	 * 底图目录更新的时候触发
	 * @param defaultLocalBuildinMapSetting 底图目录
	 */
	void onDefaultLocalBuildinMapSettingUpdated(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting);

	/**
	 * 用户组信息更新的时候触发
	 * @param groupSetting 用户组配置信息
	 */
	void onGroupSettingUpdated(IportalGroupSetting groupSetting);

	/**
	 * 邮件通知更新的时候触发
	 * @param iportalEmailNotifierSetting 邮件通知
	 */
	void onIportalEmailNotifierSettingUpdated(IportalEmailNotifierSetting iportalEmailNotifierSetting);

	/**
	 * 地图更新的时候触发
	 * @param mapsSetting 地图配置信息
	 */
	void onIportalMapsSettingUpdated(IportalMapsSetting mapsSetting);

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param object
	 * @param node
	 */
	void updateSetting(Object object, String node);

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param object
	 * @param node
	 * @param methodNames
	 * @param parameterTypes
	 */
	void updateSetting(Object object, String node, String[] methodNames,
	                   Class[] parameterTypes);

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param jsonNodes
	 * @param object
	 * @param uri
	 * @param methodNames
	 * @param paramTypes
	 * @param paramStringValues
	 */
	void updateSetting(String[] jsonNodes, Object object,
	                   String uri, String[] methodNames,
	                   Class[] paramTypes, Map<String, String> paramStringValues);

}
