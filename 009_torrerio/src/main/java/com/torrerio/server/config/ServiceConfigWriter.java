/*
 * Declares the write side of service configuration. It has one add, update and remove method for
 * each of components, component sets, providers, provider sets and interfaces. Each method reports
 * its outcome as a boolean, and implementations define what true and false mean.
 */
package com.torrerio.server.config;

/**
 * 定义了服务相关配置信息的设置操作。
 */
public interface ServiceConfigWriter {

	boolean addComponentSetting(ComponentSetting component);

	/**
	 * Each update method takes the target name separately from the new setting object. The name
	 * and the object's own contents are therefore independent parameters.
	 */
	boolean updateComponentSetting(String componentName, ComponentSetting component);

	boolean removeComponentSetting(String componentName);

	boolean addComponentSettingSet(ComponentSettingSet componentSet);

	boolean updateComponentSettingSet(String componentSetName, ComponentSettingSet componentSet);

	boolean removeComponentSettingSet(String componentSetName);

	boolean addProviderSetting(ProviderSetting provider);

	boolean updateProviderSetting(String providerName, ProviderSetting provider);

	boolean removeProviderSetting(String providerName);

	boolean addProviderSettingSet(ProviderSettingSet providerSet);

	boolean updateProviderSettingSet(String providerSetName, ProviderSettingSet providerSet);

	boolean removeProviderSettingSet(String providerSetName);

	boolean addInterfaceSetting(InterfaceSetting iface);

	boolean updateInterfaceSetting(String interfaceName, InterfaceSetting iface);

	boolean removeInterfaceSetting(String interfaceName);
}
