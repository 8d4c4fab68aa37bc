/*
 * Persists configuration change events: each callback hands the changed setting to a ConfigWriter,
 * mostly with one call per event. Provider, component and interface add, edit and remove callbacks
 * go further and, when a ServiceConfigWriter exists, repeat the same change to it, but only after
 * the ConfigWriter call returns true. That second writer exists only when the two-argument
 * constructor gets a non-null MQClient, and the order is fixed: local write first, then the
 * forwarded change. Global property updates are narrowed to the changed keys before writing, and
 * several callbacks have empty bodies.
 */
package com.torrerio.server.config;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.torrerio.server.common.MQClient;
import com.torrerio.server.common.ServiceConfigNotifierImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 可编辑配置信息的监听器
 *
 */
public class SaveConfigurationListener extends AbstractServerConfigurationListener implements ServerConfigurationListener {
    /**
     * Target of the persisted changes; set once in a constructor and dereferenced without a null
     * check in every callback that writes.
     */
    private ConfigWriter configWriter;
    /**
     * Optional second target for provider, component and interface changes; stays null with the
     * one-argument constructor or a null MQClient, and each use is guarded by a null check.
     */
    private ServiceConfigWriter serviceConfigWriter;


    /**
     * Builds a listener that only writes through configWriter; nothing is forwarded because
     * serviceConfigWriter stays null.
     */
    public SaveConfigurationListener(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    /**
     * Wraps mqClient in a ServiceConfigNotifierImpl so setting changes can also be sent out;
     * passing null behaves like the one-argument constructor.
     */
    public SaveConfigurationListener(ConfigWriter configWriter, MQClient mqClient) {
        this.configWriter = configWriter;
        if (mqClient != null) {
            this.serviceConfigWriter = new ServiceConfigNotifierImpl(mqClient);
        }
    }

    @Override
    public void onUpdateMQInfo(MQInfo mqInfo) {
        configWriter.updateMQInfo(mqInfo);
    }

    @Override
    public void onUpdateServiceStorageConfig(ServiceStorageInfo serviceStorageInfo) {
        configWriter.updateServiceStorageConfigInfo(serviceStorageInfo);
    }

    @Override
    public void onUpdateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        configWriter.updateServiceInstanceManager(serviceInstanceManager);
    }

    /**
     * Single-key form; delegates to the varargs method, so one key follows the same filtering,
     * e.g. key "a" writes only entry a.
     */
    @Override
    public void onGlobalPropertyUpdated(ServerConfiguration configuration, String key) {
        onGlobalPropertiesUpdated(configuration, key);
    }

    @Override
    public void onGlobalPropertiesUpdated(ServerConfiguration configuration, final String... keys) {
        Map<String, String> globalProperties = configuration.getGlobalProperties();
        // Nothing is written when the configuration has no property map or when keys is null or
        // empty, since ArrayUtils.isEmpty covers both.
        if (globalProperties != null && !ArrayUtils.isEmpty(keys)) {
            // Keeps only entries whose key is in keys: with properties {a=1, b=2, c=3} and keys
            // [a, x] the result is {a=1}; a key missing from the map, like x, is dropped, so it is
            // neither written nor removed. Guava's filterKeys returns a live view over
            // globalProperties rather than a copy, and each lookup scans keys linearly.
            Map<String, String> changedEntries = Maps.filterKeys(globalProperties, new Predicate<String>() {
                @Override
                public boolean apply(String key) {
                    return ArrayUtils.contains(keys, key);
                }
            });
            // Only the filtered entries are written, so untouched properties are not rewritten.
            configWriter.updateGlobalProperties(changedEntries);
        }
    }

    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration configuration, String... keys) {
        // Keys are passed on as given, without checking them against the current properties; the
        // configuration argument is not used.
        configWriter.removeGlobalProperties(keys);
    }

    @Override
    public void onClusterSettingUpdated(ClusterSetting clusterSetting) {
        configWriter.updateClusterSetting(clusterSetting);
    }

    /**
     * No write happens for controllable cluster settings or webapp host info; these two callbacks
     * have empty bodies.
     */
    @Override
    public void onClusterControllableSettingUpdated(ClusterControllableSetting setting) {
    }

    @Override
    public void onWebappHostInfoUpdated(WebappHostInfo hostInfo) {
    }

    @Override
    public void onClusterReportersUndated(List<? extends ReporterSetting> reporterSettings) {
        // reporterSettings must be non-null, since size() is called directly. The reporters go
        // into a fresh list, so later changes to the caller's list do not reach the written
        // config, though the setting objects themselves are shared.
        ClusterReporterConfig config = new ClusterReporterConfig();
        config.reporters = new ArrayList<>(reporterSettings.size());
        config.reporters.addAll(reporterSettings);
        // The value written is a further ClusterReporterConfig built from config by the
        // single-argument constructor, not config itself.
        ClusterReporterConfig metaConfig = new ClusterReporterConfig(config);
        configWriter.updateClusterReporter(metaConfig);
    }

    @Override
    public void onHarLogConfigUpdated(HarLogConfig harLogConfig) {
        configWriter.updateHarLogConfig(harLogConfig);
    }

    @Override
    public void onEmailNotifierSettingUpdated(EmailNotifierSetting emailNotifierSetting) {
        configWriter.updateEmailNotifierSetting(emailNotifierSetting);
    }

    @Override
    public void onScheduledRebootSettingUpdated(ScheduledRestartSetting scheduledRestartSetting) {
        configWriter.updateScheduledRebootSetting(scheduledRestartSetting);
    }

    @Override
    public void onScheduledBackupSettingUpdated(ScheduledBackupSetting scheduledBackupSetting) {
        configWriter.updateScheduledBackupSetting(scheduledBackupSetting);
    }

    @Override
    public void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig) {
        configWriter.updateMessageQueueConfig(messageQueueConfig);
    }

    @Override
    public void onStorageSettingAdded(StorageSetting storageSetting) {
        configWriter.addStorageSetting(storageSetting);
    }

    @Override
    public void onStorageSettingRemoved(String id) {
        configWriter.removeStorageSetting(id);
    }

    @Override
    public void onClusterServiceConfigUpdated(ClusterServiceConfig clusterServiceConfig) {
        configWriter.updateClusterServiceConfig(clusterServiceConfig);
    }

    @Override
    public void onClusterMemberInfoUpdated(ClusterMemberInfo clusterMemberInfo) {
        configWriter.updateClusterMemberInfo(clusterMemberInfo);
    }

    @Override
    public void onHostInfoUpdated(HostInfo hostInfo) {
        configWriter.updateHostInfo(hostInfo);
    }

    /**
     * Add, edit and remove handlers for providers, components and interfaces share one pattern:
     * the change is written locally first, and only if that call returns true and a notifier
     * exists is it forwarded; a false result short-circuits the && and suppresses the forwarded
     * change.
     */
    @Override
    public void onAddProviderSetting(ProviderSetting setting) {
        if (configWriter.addProviderSetting(setting) && serviceConfigWriter != null) {
            serviceConfigWriter.addProviderSetting(setting);
        }
    }

    @Override
    public void onAddProviderSettingSet(ProviderSettingSet set) {
        if (configWriter.addProviderSettingSet(set) && serviceConfigWriter != null) {
            serviceConfigWriter.addProviderSettingSet(set);
        }
    }

    @Override
    public void onAddComponentSetting(ComponentSetting setting) {
    }

    @Override
    public void onComponentSettingAdded(ComponentSetting setting) {
        if (configWriter.addComponentSetting(setting) && serviceConfigWriter != null) {
            serviceConfigWriter.addComponentSetting(setting);
        }
    }

    @Override
    public void onAddComponentSettingSet(ComponentSettingSet set) {
        if (configWriter.addComponentSettingSet(set) && serviceConfigWriter != null) {
            serviceConfigWriter.addComponentSettingSet(set);
        }
    }

    @Override
    public void onAddInterfaceSetting(InterfaceSetting setting) {
        if (configWriter.addInterfaceSetting(setting) && serviceConfigWriter != null) {
            serviceConfigWriter.addInterfaceSetting(setting);
        }
    }

    /**
     * oldName locates the existing entry and setting holds its new contents, which may carry a
     * different name; both go unchanged to the notifier.
     */
    @Override
    public void onEditProviderSetting(String oldName, ProviderSetting setting) {
        if (configWriter.updateProviderSetting(oldName, setting) && serviceConfigWriter != null) {
            serviceConfigWriter.updateProviderSetting(oldName, setting);
        }
    }

    @Override
    public void onEditProviderSettingSet(String oldName, ProviderSettingSet set) {
        if (configWriter.updateProviderSettingSet(oldName, set) && serviceConfigWriter != null) {
            serviceConfigWriter.updateProviderSettingSet(oldName, set);
        }
    }

    @Override
    public void onEditComponentSetting(String oldName, ComponentSetting setting) {
        if (configWriter.updateComponentSetting(oldName, setting) && serviceConfigWriter != null) {
            serviceConfigWriter.updateComponentSetting(oldName, setting);
        }
    }

    @Override
    public void onEditComponentSettingSet(String oldName, ComponentSettingSet set) {
        if (configWriter.updateComponentSettingSet(oldName, set) && serviceConfigWriter != null) {
            serviceConfigWriter.updateComponentSettingSet(oldName, set);
        }
    }

    @Override
    public void onEditInterfaceSetting(String oldName, InterfaceSetting setting) {
        if (configWriter.updateInterfaceSetting(oldName, setting) && serviceConfigWriter != null) {
            serviceConfigWriter.updateInterfaceSetting(oldName, setting);

        }
    }


    @Override
    public void onRemoveProviderSetting(String providerName) {
        if (configWriter.removeProviderSetting(providerName) && serviceConfigWriter != null) {
            serviceConfigWriter.removeProviderSetting(providerName);
        }
    }

    @Override
    public void onRemoveProviderSettingSet(String providerSetName) {
        if (configWriter.removeProviderSettingSet(providerSetName) && serviceConfigWriter != null) {
            serviceConfigWriter.removeProviderSettingSet(providerSetName);
        }
    }

    @Override
    public void onRemoveComponentSetting(String componentName) {
        if (configWriter.removeComponentSetting(componentName) && serviceConfigWriter != null) {
            serviceConfigWriter.removeComponentSetting(componentName);
        }
    }

    @Override
    public void onRemoveComponentSettingSet(String componentSetName) {
        if (configWriter.removeComponentSettingSet(componentSetName) && serviceConfigWriter != null) {
            serviceConfigWriter.removeComponentSettingSet(componentSetName);
        }
    }

    @Override
    public void onRemoveInterfaceSetting(String interfaceName) {
        if (configWriter.removeInterfaceSetting(interfaceName) && serviceConfigWriter != null) {
            serviceConfigWriter.removeInterfaceSetting(interfaceName);
        }
    }

    /**
     * Bulk removals call configWriter once per name and ignore its results; unlike the single-name
     * removals they never forward to serviceConfigWriter. A null list throws NullPointerException
     * in the loop; an empty list does nothing.
     */
    @Override
    public void onRemoveProviders(List<String> providerName) {
        for (String name : providerName) {
            configWriter.removeProviderSetting(name);
        }
    }

    @Override
    public void onRemoveProviderSets(List<String> providerSetName) {
        for (String name : providerSetName) {
            configWriter.removeProviderSettingSet(name);
        }
    }

    @Override
    public void onRemoveComponents(List<String> componentName) {
        for (String name : componentName) {
            configWriter.removeComponentSetting(name);
        }
    }

    @Override
    public void onRemoveComponentSets(List<String> componentSetName) {
        for (String name : componentSetName) {
            configWriter.removeComponentSettingSet(name);
        }
    }

    @Override
    public void onRemoveInterfaces(List<String> interfaceName) {
        for (String name : interfaceName) {
            configWriter.removeInterfaceSetting(name);
        }
    }

    /**
     * Updates each component in place, passing its own name as oldName so no rename happens. Items
     * that are neither ComponentSetting nor ComponentSettingSet are skipped silently, results are
     * ignored, and nothing is forwarded to serviceConfigWriter.
     */
    @Override
    public void onUpdateServiceInstances(List<Object> components) {
        for (Object component : components) {
            if (component instanceof ComponentSetting) {
                ComponentSetting componentSetting = (ComponentSetting) component;
                configWriter.updateComponentSetting(componentSetting.name, componentSetting);
            } else if (component instanceof ComponentSettingSet) {
                ComponentSettingSet componentSettingSet = (ComponentSettingSet) component;
                configWriter.updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
            }
        }
    }

    @Override
    public void onServiceTokenUpdated(String updatedToken) {
        configWriter.updateServiceToken(updatedToken);
    }

    @Override
    public void onUpdateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        configWriter.updateGISSiteConfig(gisSiteConfig);
    }


    @Override
    public void onProxyAliasesSettingUpdated(ProxyAliasesSetting proxyAliasesSetting) {
        configWriter.updateProxyAliasesSetting(proxyAliasesSetting);
    }

    /**
     * Marked deprecated but still writes its value through configWriter like the other handlers.
     */
    @Override
    @Deprecated
    public void onIportalSettingUpdated(IportalSetting iportalSetting) {
        configWriter.updateIportalSetting(iportalSetting);
    }

    @Override
    public void onRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        configWriter.updateRelayServiceSetting(relayServiceSetting);
    }

    @Override
    public void onProxyNetworkSegmentConfigUpdated(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
        configWriter.updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
    }

    @Override
    public void onDataStorageSettingUpdated(DataStorageSetting value) {
        // The data storage setting is replaced in two steps, removeDataStorageNode first and then
        // addDataStorageNode with the new value; this is the only handler here that replaces by
        // remove-then-add rather than one update call.
        configWriter.removeDataStorageNode();
        configWriter.addDataStorageNode(value);
    }

    @Override
    public void onCustomDirectorySettingUpdated(CustomDirectorySetting customDirectorySetting) {
        configWriter.updateCustomDirectorySetting(customDirectorySetting);
    }

    @Override
    public void onRegisterSettingUpdated(RegisterSetting registerSetting) {
        configWriter.updateRegisterSetting(registerSetting);
    }

    @Override
    public void onDefaultInternetBuildinMapUpdated(final IportalDefaultInternetBuildinMapSetting internetBuildinMapSetting) {
        configWriter.updateDefaultInternetBuildinMap(internetBuildinMapSetting);
    }

    @Override
    public void onDepartmentSettingUpdated(IportalDepartmentSetting departmentSetting) {
        configWriter.updateDepartmentSetting(departmentSetting);
    }

    @Override
    public void onDefaultLocalBuildinMapSettingUpdated(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting) {
        configWriter.updateDefaultLocalBuildinMapSetting(defaultLocalBuildinMapSetting);
    }

    @Override
    public void onIportalEmailNotifierSettingUpdated(IportalEmailNotifierSetting emailNotifierSettin) {
        configWriter.updateIportalEmailNotifierSetting(emailNotifierSettin);
    }

    @Override
    public void onIportalMapsSettingUpdated(IportalMapsSetting mapsSetting) {
        configWriter.updateMapsSetting(mapsSetting);
    }

    /**
     * The three updateSetting overloads pass their arguments unchanged to the matching
     * configWriter.updateSetting overload; nothing is forwarded to serviceConfigWriter.
     */
    @Override
    public void updateSetting(Object setting, String parentNodeName) {
        configWriter.updateSetting(setting, parentNodeName);
    }

    @Override
    public void updateSetting(final Object setting,
                              final String parentNodeName, final String[] aliasNames, final Class[] types) {
        configWriter.updateSetting(setting, parentNodeName, aliasNames, types);
    }

    @Override
    public void updateSetting(final String[] parentNodeName, final Object setting,
                              final String nodeName, final String[] aliasNames, final Class[] types,
                              final Map<String, String> map) {
        configWriter.updateSetting(parentNodeName, setting, nodeName, aliasNames, types, map);
    }
}
