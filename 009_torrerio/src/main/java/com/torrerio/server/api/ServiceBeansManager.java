/*
 * Declares a manager for service beans whose settings come in five kinds: provider, provider set,
 * component, component set and interface. Each kind has its own add, update and remove calls, and
 * one bulk add takes lists of all five at once. Built instances are read back as maps keyed by
 * strings, and they can be removed, disabled or enabled by name. The manager is linked to a
 * services container through a setter and getter pair. Listeners, a configuration listener, a
 * workspace info getter and a build wait timeout are all passed in through setters.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务 bean（提供者、组件、接口及其集合）的管理者：按服务配置创建、更新、删除这些 bean，并把服务实例交给服务容器。
 */
public interface ServiceBeansManager {
    Config getConfig();

    void stop();

    void dispose();

    Map<String, Object> listServiceInstances();

    Map<String, Object> listAvailableServiceInstances();

    Set<String> listAvailableServiceNames();

    Map<String, Object> getServiceInstances();

    Map<String, Object> getAllComponents();

    Map<String, Object> getAllProviders();

    Map<String, List<String>> getProviderSetMap();

    List<String> getDisabledInstanceNames();

    void removeServices(String... instanceNames);

    /**
     * Unlike removeServices, the disable and enable calls each return a list of names.
     */
    List<String> disableServices(String... serviceNames);

    List<String> enableServices(String... serviceNames);

    void setServicesContainer(ServicesContainer servicesContainer);

    ServicesContainer getServicesContainer();

    /**
     * Takes every setting kind in one call and declares no checked exception, unlike
     * addProviderSetting.
     */
    void addAllServiceSetting(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
            List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings,
            List<ComponentSettingSet> componentSettingSets);

    void addProviderSetting(ProviderSetting setting) throws InvalidConfigException;

    void updateProviderSetting(String providerName, ProviderSetting newProviderSetting) throws InvalidConfigException;

    void removeProviderSetting(String name);

    /**
     * This is the varargs overload of the single-name removeProviderSetting; a call with exactly
     * one String argument binds to the single-name form.
     */
    void removeProviderSetting(String... names);

    void addProviderSettingSet(ProviderSettingSet providerSet);

    void updateProviderSettingSet(String name, ProviderSettingSet content);

    void removeProviderSettingSet(String... names);

    void addComponentSetting(ComponentSetting componentSetting);

    void updateComponentSetting(String componentName, ComponentSetting newComponentSetting);

    void removeComponentSetting(String... componentNames);

    void addComponentSettingSet(ComponentSettingSet componentSettingSet);

    void updateComponentSettingSet(String name, ComponentSettingSet newComponentSettingSet);

    void removeComponentSettingSet(String... names);

    void addInterfaceSetting(InterfaceSetting interfaceSetting);

    void updateInterfaceSetting(String interfaceName, InterfaceSetting newInterfaceSetting);

    void removeInterfaceSetting(String... interfaceNames);

    void updateGlobalProperties(Map<String, String> newGlobalProperties);

    Map<String, String> getGlobalProperties();

    /** How long (milliseconds) a request waits for a service bean that is still being built. */
    void setWaitBuildTimeOut(long waitBuildTimeOut);

    void setServerConfigurationListeners(ServerConfigurationListener listener);

    void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter);

    void addListener(ServiceBeansManagerListener listener);

    void removeListener(ServiceBeansManagerListener listener);
}
