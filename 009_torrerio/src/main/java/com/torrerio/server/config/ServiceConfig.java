/*
 * Declares read-only access to service configuration: lookups by name and full listings for
 * providers, provider sets, components, component sets and interfaces. It also fixes configuration
 * file names and the default table and schema names used for database storage. No method here
 * changes any configuration.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * 定义了服务相关的配置信息的接口。只提供读取配置的方法，不牵涉对配置的设置、修改操作。
 */
public interface ServiceConfig {

	/**
	 * Implementing classes and callers share these names through the interface, so changing one of
	 * them changes which file or table every user refers to.
	 */
	String SYSTEM_FILE_NAME = "iserver-system.xml";

	// 服务配置文件相关；
	String SERVICE_FILE_PREFIX = "iserver-services";
	/**
	 * This value equals SERVICE_FILE_PREFIX followed by ".xml", so the two constants must be
	 * changed together.
	 */
	String USER_SERVICE_FILE_NAME = "iserver-services.xml";
	String CONTROLER_SERVICE_FILE_NAME = "iserver-services-controler.xml";
	String INTERFACE_FILE_NAME = "iserver-services-interfaces.xml";
	String CONTROLER_INTERFACE_FILE_NAME = "iserver-services-interfaces-controler.xml";
	String ISERVER_DATASTORES = "iserver-datastores.xml";
	String ISERVER_DATASTORES_MANIFESTS = "iserver-datastores-manifests";

	// 服务数据库存储方式相关；
	String DEFAULT_SERVICE_TABLE_NAME = "iserver_v1_services";
	String DEFAULT_META_TABLE_NAME = "iserver_v1_metaInfos";
	String DEFAULT_EVENT_TABLE_NAME = "iserver_v1_events";
	/**
	 * This default is combined with the three table names above when a storage location does not
	 * specify its own schema.
	 */
	String DEFAULT_SCHEMA_NAME = "public";

	ProviderSettingSet getProviderSettingSet(String providerSetName);

	ProviderSetting getProviderSetting(String providerName);

	/**
	 * Unlike getProviderSetting, this takes the name of a set and returns a list. Its companion
	 * for components is getComponentSettings.
	 */
	List<ProviderSetting> getProviderSettings(String providerSetName);

	ComponentSettingSet getComponentSettingSet(String componentSetName);

	InterfaceSetting getInterfaceSetting(String interfaceName);

	List<ComponentSetting> listComponentSettings();

	List<ComponentSettingSet> listComponentSettingSets();

	List<ProviderSetting> listProviderSettings();

	List<InterfaceSetting> listInterfaceSettings();

	List<ProviderSettingSet> listProviderSettingSets();

	ComponentSetting getComponentSetting(String componentName);

	List<ComponentSetting> getComponentSettings(String componentSetName);
}
