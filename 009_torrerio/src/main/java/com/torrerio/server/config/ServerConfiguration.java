package com.torrerio.server.config;

import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.util.List;
import java.util.Map;

/**
 * 用来修改指定的服务配置信息接口 1、通过全局属性名获取全局属性 2、获取集群设置信息 3、提供查询服务信息的接口： 4、专门用来通知事件的监听器
 *
 */
public interface ServerConfiguration {

	/**
	 * 更改全局配置属性
	 *
	 * @return String 更改过的属性的值
	 */
	String setGlobalProperty(String name, String value);

	/**
	 * 移除全局配置属性
	 */
	void removeGlobalProperties(String... name);

	/**
	 * 获取全局配置属性表
	 *
	 * @return Map<String, String>
	 */
	Map<String, String> getGlobalProperties();

	/**
	 * 添加配置监听器
	 *
	 * @param listener 侦听器对象
	 */
	void addListener(ServerConfigurationListener listener);

	/**
	 * 设置集群管理器 为了使用ClusterManager来动态启停集群节点。
	 */
	void setClusterManager(ClusterManager clusterManager);

	/**
	 * 设置服务器重启管理员 为了适应初始化重启/计划重启设置
	 *
	 * @param serverRestartManager
	 */
	void setServerRestartManager(ServerRestartManager serverRestartManager);

	/**
	 * 设置消息队列管理
	 *
	 * @param messageQueueManager
	 */
	void setMessageQueueConfigManager(MessageQueueConfigManager messageQueueManager);

	/**
	 * 获取集群配置信息
	 *
	 * @return
	 */
	ClusterSetting getClusterSetting();

	/**
	 * 更新集群总体配置信息
	 *
	 * @param clusterSetting 集群配置对象
	 */
	void updateClusterSetting(ClusterSetting clusterSetting);

	/**
	 * 更新集群侦听器配置信息
	 *
	 * @param reportersSetting 集群侦听器配置
	 */
	void updateClusterReporter(List<ReporterSetting> reportersSetting);

	/**
	 * 获取全部服务的侦听器信息
	 *
	 * @return
	 */
	List<ReporterInfo> getReporterInfos();

	/**
	 * 设置日志设置管理器 为了适应动态设置日志配置。
	 *
	 * @param harLogConfigManager
	 */
	void setHarLogConfigManager(HarLogConfigManager harLogConfigManager);

	/**
	 * 更新日志配置信息
	 *
	 * @param harLogConfig 日志配置信息
	 */
	void updateHarLogConfig(HarLogConfig harLogConfig);

	/**
	 * 获得日志配置信息
	 *
	 * @return
	 */
	HarLogConfig getHarLogConfig();

	/**
	 * 获取邮件通知配置
	 *
	 * @return
	 */
	EmailNotifierSetting getEmailNotifierSetting();

	/**
	 * 更新邮件通知配置
	 *
	 * @param emailSetting 邮件通知配置
	 */
	void updateEmailNotifierSetting(EmailNotifierSetting emailSetting);

	/**
	 * 获取定时重启配置
	 *
	 * @return
	 */
	ScheduledRestartSetting getScheduledRestartSetting();

	/**
	 * 更新定时重启配置
	 *
	 * @param scheduledRestartSetting 定时重启配置
	 */
	void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting);

	/**
	 * 获取定时备份配置信息
	 *
	 * @return
	 */
	ScheduledBackupSetting getScheduledBackupSetting();

	/**
	 * 更新定时备份配置
	 *
	 * @param scheduledBackupSetting 定时备份配置
	 */
	void updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting);

	/**
	 * 获取消息队列配置
	 *
	 * @return
	 */
	MessageQueueConfig getMessageQueueConfig();

	/**
	 * 更新集群消息队列配置
	 *
	 * @param messageQueueConfig 消息队列配置
	 */
	void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig);

	/**
	 * 更新权限(属性)配置
	 */
	void updateGlobalProperties(Map<String, String> securitySetting);

	/**
	 * 新建数据配置
	 *
	 * @param storageSetting 数据配置
	 */
	void addStorageSetting(StorageSetting storageSetting);

	/**
	 * 删除数据存储配置
	 *
	 * @param name 名字
	 */
	void removeStorageSetting(String name);

	/**
	 * 更新数据仓存储设置信息
	 *
	 * @param newSettings 配置
	 */
	void updateStorageSettings(List<StorageSetting> newSettings);

	/**
	 * 设置集群服务管理器 为了使用ClusterServiceManager来进行服务分组。
	 *
	 * @param clusterServiceManager 集群服务管理器
	 */
	void setClusterServiceManager(ClusterServiceManager clusterServiceManager);

	/**
	 * 更新服务分组配置信息
	 *
	 * @param clusterServiceConfig 分组信息配置
	 */
	void updateClusterServiceConfig(ClusterServiceConfig clusterServiceConfig);

	/**
	 * 获取服务分组配置信息
	 *
	 * @return 分组信息配置
	 */
	ClusterServiceConfig getClusterServiceConfig();

	/**
	 * 更新集群成员信息
	 *
	 * @param groupInfo 集群成员信息
	 */
	void updateClusterMemberInfo(ClusterMemberInfo groupInfo);

	/**
	 * 获取集群成员信息
	 *
	 * @return 集群成员信息
	 */
	List<ClusterMemberInfo> getClusterMemberInfos();

	/**
	 * 更新主机信息
	 *
	 * @param hostInfo 根据hostInfo传入的主机配置信息对象更新本机配置信息
	 */
	void updateHostInfo(HostInfo hostInfo);

	/**
	 * 获取主机信息
	 *
	 * @return 主机信息
	 */
	HostInfo getHostInfo();

	/**
	 * 获取服务信息
	 *
	 * @return
	 */
	List<ComponentSetting> listComponentSettings();
	/**
	 * 返回所有服务信息（包含服务的基本信息和提供者的信息）
	 */
	List<ServiceSettingInfo> getAllServiceSettings();

	/**
	 * 列出所有的组件集设置的信息
	 *
	 * @return 返回所有组件集设置
	 */
	List<ComponentSettingSet> listComponentSettingSets();

	/**
	 * 列出所有的提供者配置的信息
	 *
	 * @return 返回所有的提供者配置信息
	 */
	List<ProviderSetting> listProviderSettings();

	/**
	 * 列出所有的提供者集配置的信息
	 *
	 * @return 返回所有的提供者集配置信息
	 */
	List<ProviderSettingSet> listProviderSettingSets();

	/**
	 * 列出所有接口实例信息
	 *
	 * @return 返回所有接口实例信息
	 */
	List<InterfaceSetting> listInterfaceSettings();

	/**
	 * 获得所有实例的信息对象 <br/>
	 * 集群服务下的节点实例信息
	 *
	 * @return 实例信息
	 */
	List<InstanceInfo> getAllInstanceInfos();

	/**
	 * 获得集群成员的特定实例信息
	 */
	List<InstanceInfo> getParticularInstancesOfClusterMembers();

	/**
	 * 通过ID获取提供者集
	 *
	 * @param id 提供者集的ID
	 * @return 返回提供者集
	 */
	ProviderSettingSet getProviderSettingSet(String id);

	/**
	 * 通过提供者ID查询
	 *
	 * @param id 提供者ID
	 * @return 返回提供者配置对象
	 */
	ProviderSetting getProviderSetting(String id);

	/**
	 * 通过名字获取组件集配置
	 *
	 * @param name 组件集配置名称
	 * @return 组件集配置
	 */
	ComponentSettingSet getComponentSettingSet(String name);

	/**
	 * 通过名字获取组件配置
	 *
	 * @param name 组件配置名称
	 * @return 组件配置
	 */
	ComponentSetting getComponentSetting(String name);

	/**
	 * @param name 实例名称
	 * @return 	 返回实例信息
	 */
	InstanceInfo getInstanceInfo(String name);

	/**
	 * 添加提供者设置
	 *
	 * @param provider 提供者配置
	 */
	void addProviderSetting(ProviderSetting provider) throws InvalidConfigException;

	/**
	 * 删除提供者配置通过ID
	 *
	 * @param id 删除配置ID
	 */
	void removeProviderSetting(String id);

	/**
	 * 更新整个提供者的配置
	 *
	 * @param id              提供者的ID
	 * @param providerSetting 提供者
	 */
	void updateProviderSetting(String id, ProviderSetting providerSetting) throws InvalidConfigException;

	/**
	 * 更新提供者集设置
	 *
	 * @param id           提供者集的ID
	 * @param providerSets 新的提供者集配置
	 */
	void updateProviderSettingSet(String id, ProviderSettingSet providerSets);

	/**
	 * 通过ID删除一个提供者集的配置
	 *
	 * @param id 提供者集ID
	 */
	void removeProviderSettingSet(String id);

	/**
	 * 添加一个提供者集
	 *
	 * @param setting 提供者集配置信息
	 */
	void addProviderSettingSet(ProviderSettingSet setting);

	/**
	 * 添加一个组件集配置
	 *
	 * @param setting 组件集配置信息
	 */
	void addComponentSettingSet(ComponentSettingSet setting);

	/**
	 * 删除组件集配置通过ID
	 *
	 * @param id 组件集配置ID
	 */
	void removeComponentSettingSet(String id);

	/**
	 * 通过ID更新组件集配置信息
	 *
	 * @param id         组件集ID
	 * @param compoments 组件集配置信息
	 */
	void updateComponentSettingSet(String id, ComponentSettingSet compoments);

	/**
	 * 通过ID删除接口实例设置
	 *
	 * @param id 接口实例ID
	 */
	void removeInterfaceSetting(String id);

	/**
	 * 通过ID更新接口实例配置
	 *
	 * @param id       接口实例ID
	 * @param instance 接口实例配置
	 */
	void updateInterfaceSetting(String id, InterfaceSetting instance);

	/**
	 * 添加一个组件设置
	 *
	 * @param setting 组件配置
	 */
	void addComponentSetting(ComponentSetting setting);

	/**
	 * 删除组件配置通过ID
	 *
	 * @param id 组件配置ID
	 */
	void removeComponentSetting(String id);

	/**
	 * 通过ID更新组件配置
	 *
	 * @param id        组件配置的ID
	 * @param component 组件配置
	 */
	void updateComponentSetting(String id, ComponentSetting component);

	/**
	 * 添加一个接口实例设置
	 *
	 * @param setting 接口实例设置
	 */
	void addInterfaceSetting(InterfaceSetting setting);

	/**
	 * 删除批量的接口实例设置的配置
	 *
	 * @param interfaceIds 接口实例ID
	 */
	void removeInterfaces(List<String> interfaceIds);

	/**
	 * 通过ID删除批量的组件集
	 *
	 * @param componentIds 组件集ID
	 */
	void removeComponentSets(List<String> componentIds);

	/**
	 * 删除批量的组件配置
	 *
	 * @param componentIds 组件配置ID
	 */
	void removeComponents(List<String> componentIds);

	/**
	 * 通过提供者集ID删除批量的提供者集
	 *
	 * @param providersSets 提供者集ID
	 */
	void removeProviderSets(List<String> providersSets);

	/**
	 * 通过提供者配置ID删除批量的提供者配置
	 *
	 * @param providerIds 提供者配置ID
	 */
	void removeProviders(List<String> providerIds);

	/**
	 * 删除服务配置根据服务配置ID
	 *
	 * @param serviceIds 服务配置ID
	 */
	void removeServices(List<String> serviceIds);

	/**
	 * 禁用一批服务
	 *
	 * @param ids 服务id
	 */
	void disableServices(List<String> ids);

	void enableServices(List<String> ids);

	/**
	 * 重启全部的服务实例对象
	 */
	void restartAllServiceInstances();

	/**
	 * 获取注册服务令牌
	 *
	 * @return string 服务令牌的内容
	 */
	String getServiceToken();

	/**
	 * 更新注册服务令牌
	 *
	 * @param serviceToken 令牌
	 */
	void updateServiceToken(String serviceToken);

	/**
	 * 获取proxy关联的的节点的信息
	 *
	 * @return 代理节点信息
	 */
	List<ProxyNodeInfo> getProxyNodeInfos();

	/**
	 * 获取proxy相关代理的信息
	 *
	 * @return 代理信息
	 */
	List<ProxyServiceInfo> getProxyServiceInfos();

	/**
	 * 获得proxy配置的别名信息
	 *
	 * @return 别名配置信息
	 */
	ProxyAliasesSetting getProxyAliasesSetting();

	/**
	 * 更新proxy的别名信息
	 * @param settings 别名配置信息
	 */
	void updateProxyAliasesSetting(ProxyAliasesSetting settings);

	/**
	 * 获取iportal的配置
	 *
	 * @return iportal配置信息
	 */
	IportalSetting getIportalSetting();

	/**
	 * 更新iportal配置
	 *
	 * @param setting iportal配置
	 */
	@Deprecated
	void updateIportalSetting(IportalSetting setting);

	/**
	 * 获取中继服务配置信息
	 *
	 * @return 中继服务下的配置信息
	 */
	RelayServiceSetting getRelayServiceSetting();

	/**
	 * 更新中继服务配置
	 *
	 * @param relay 中继服务配置信息
	 */
	void updateRelayServiceSetting(RelayServiceSetting relay);

	/**
	 * 获取专网代理网段配置信息
	 *
	 * @return 专网代理网段配置
	 */
	ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig();

	/**
	 * 更新专网代理网段配置
	 *
	 * @param config 专网代理网段配置
	 */
	void updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig config);

	/**
	 * 更新自定义目录服务配置信息
	 * @param customDirectorySetting 自定义目录服务配置
	 */
	void updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting);

	/**
	 * 更新 iportal 注册信息
	 * @param registerSetting iportal注册配置信息
	 */
	void updateRegisterSetting(RegisterSetting registerSetting);

	/**
	 * 更新 外网底图 配置信息
	 * @param defaultInternetBuildinMapSetting 外网底图 配置信息
	 */
	void updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting);

	/**
	 * 更新 单位库|部门 配置信息
	 * @param departmentSetting 单位库|部门 配置信息
	 */
	void updateDepartmentSetting(IportalDepartmentSetting departmentSetting);

	/**
	 * 更新本地底图配置
	 * @param defaultLocalBuildinMapSetting 底图目录
	 */
	void updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting);

	/**
	 * 更新地图设置
	 * @param mapsSetting 地图设置
	 */
	void updateMapsSetting(IportalMapsSetting mapsSetting);

	/**
	 * 更新用户组信息
	 * @param groupSetting 用户组信息
	 */
	void updateGroupSetting(IportalGroupSetting groupSetting);

	/**
	 * 更新iportal邮件通知
	 * @param iportalEmailNotifierSetting 邮件通知
	 */
	void updateIportalEmailNotifierSetting(IportalEmailNotifierSetting iportalEmailNotifierSetting);

	/**
	 * 获取不做安全校验的配置实例
	 * @return 配置信息
	 */
	ServerConfiguration getInstanceWithoutSecurity();

	/**
	 * 更改配置信息
	 * @param serviceStorageInfo 更改的配置
	 */
	void updateServiceStorageConfig(ServiceStorageInfo serviceStorageInfo);

	/**
	 * 获取iserver服务存储配置
	 * @return iserver服务存储配置
	 */
	ServiceStorageInfo getServiceStorageConfigInfo();

	void updateMQInfo(MQInfo mqInfo);

	MQInfo getMQInfo();

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param object 集群对象
	 * @param node   配置节点信息
	 */
	void updateSetting(Object object, String node);

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param clusterServiceSetting 集群对象
	 * @param node 集群对象配置信息
	 * @param methodNames 方法名称
	 * @param parameterTypes 方法参数类型
	 */
	void updateSetting(Object clusterServiceSetting, String node, String[] methodNames,
	                   Class[] parameterTypes);

	/**
	 * 通过反射调用方法的方式更新配置
	 * @param jsonNodes	字段对象信息
	 * @param object	集群对象
	 * @param uri		对象的相对位置
	 * @param methodNames 方法名称
	 * @param paramTypes  方法参数类型
	 * @param paramStringValues 参数对象信息
	 */
	void updateSetting(String[] jsonNodes, Object object,
	                   String uri, String[] methodNames,
	                   Class[] paramTypes, Map<String, String> paramStringValues);

	ServiceInstanceManager getServiceInstanceManager();

	void updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager);

	/**
	 * 获取所有实例的标签
	 *
	 * @return
	 */
	Map<String, String[]> getAllInstanceLabel();

	void updateInstanceLabel(String instanceName, String orgLabelName, String newLabelName, Boolean add);

	void updateGISSiteConfig(GISSiteConfig gisSiteConfig);

	GISSiteConfig getGISSiteConfig();
}
