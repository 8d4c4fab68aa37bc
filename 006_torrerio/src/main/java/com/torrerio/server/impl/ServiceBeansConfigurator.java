/*
 * Applies service configuration to a ServiceBeansManager in three ways: loading a full Config
 * through a pluggable ServicesConfigLoader, replaying a list of event logs, or comparing the
 * manager's current Config with a new one. Event replay sends each log, by setting type, to a
 * handler that calls the matching add, update or remove method on the manager. Provider settings
 * first pass through EncryptAndDecryptUtil with the supplied AES key. The comparison path applies
 * providers, provider sets, interfaces, components and component sets in that order. Within each
 * kind it adds, then removes, then updates; providers are the exception, since their adds and
 * updates run together in dependence order before the removal. sortProvidersByDependence is shared
 * with the config loaders so that inner providers come before the providers that list them.
 */
package com.torrerio.server.impl;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.impl.EncryptAndDecryptUtil;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class ServiceBeansConfigurator {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ServiceBeansConfigurator.class, resourceManager);

    /**
     * Target of every add, update and remove call; fixed by the constructor.
     */
    private ServiceBeansManager manager;
    /**
     * Stays null until setServicesConfigLoader is called, so that call must come before
     * loadConfig.
     */
    private ServicesConfigLoader servicesConfigLoader;

    /**
     * 对服务设置进行排序。
     *
     * @param providers 设置
     */
    public static void sortProvidersByDependence(List<ProviderSetting> providers) {
        // Collects every provider that declares inner providers, together with the names it lists.
        // Providers outside any such relation keep their positions, while the related ones are
        // pulled out, ordered and appended at the end. Example: [X, A, B] with A listing B leaves
        // X first and yields [X, B, A].
        Map<String, ProviderSetting> map = new HashMap<>(providers.size());
        Set<String> set = new HashSet<>();
        for (ProviderSetting provider : providers) {
            map.put(provider.name, provider);
            if (provider.innerProviders != null && provider.innerProviders.length > 0) {
                set.add(provider.name);
                set.addAll(Arrays.asList(provider.innerProviders));
            }
        }
        // With no inner-provider declarations, the list is left exactly as passed in.
        if (set.isEmpty()) {
            return;
        }

        List<ProviderSetting> providerSettings = new LinkedList<>();
        Iterator<ProviderSetting> itr = providers.iterator();
        while (itr.hasNext()) {
            ProviderSetting setting = itr.next();
            // Set.remove succeeds only once per name, so if two settings share a name, only the
            // first is moved and the other keeps its place. Names listed as inner but absent from
            // the list are ignored.
            if (set.remove(setting.name)) {
                itr.remove();
                providerSettings.add(setting);
            }
        }

        sortByInnerProviders(providerSettings);
        // Both the iterator removal above and this append require a mutable list.
        providers.addAll(providerSettings);
    }

    /**
     * 对于有内部服务的服务设置按照设置的顺序进行排序，将内部服务放在依赖它的服务设置的前面
     *
     * @param providerSettings
     */
    private static void sortByInnerProviders(List<ProviderSetting> providerSettings) {
        // Returns -1 when o2 lists o1 as an inner provider (o1 must come first) and 1 when o1
        // lists o2 (o1 must come later). It returns 0 otherwise, including when neither has inner
        // providers. This is not a total order, so it only drives the pairwise pass below.
        Comparator<ProviderSetting> comparator = new Comparator<ProviderSetting>() {
            @Override
            public int compare(ProviderSetting o1, ProviderSetting o2) {
                String[] inner1 = o1.innerProviders;
                String[] inner2 = o2.innerProviders;
                if (inner1 == null) {
                    inner1 = new String[] {};
                }
                if (inner2 == null) {
                    inner2 = new String[] {};
                }
                if (ArrayUtils.isEmpty(inner1) && ArrayUtils.isEmpty(inner2)) {
                    return 0;
                }

                if (ArrayUtils.contains(inner2, o1.name)) {
                    return -1;
                } else if (ArrayUtils.contains(inner1, o2.name)) {
                    return 1;
                }
                return 0;
            }
        };

        // For each pair i<j, if the earlier setting depends on the later one, the later one is
        // inserted at i and its old copy, now shifted to j+1, is removed, so the size stays
        // constant. Example: for [A, B] with A listing B, compare(A, B) = 1, the list becomes [B,
        // A, B], and removing the last B leaves [B, A].
        int size = providerSettings.size();
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                ProviderSetting setting1 = providerSettings.get(i);
                ProviderSetting setting2 = providerSettings.get(j);
                if (comparator.compare(setting1, setting2) > 0) {
                    providerSettings.add(i, setting2);
                    providerSettings.remove(providerSettings.lastIndexOf(setting2));
                }
            }
        }
    }

    /**
     * Hands the whole Config to the loader, which sorts and adds every setting rather than
     * comparing it with the manager's current state.
     */
    public void loadConfig(Config toLoad) {
        servicesConfigLoader.loadConfig(toLoad);
    }

    /**
     * 供ServiceBeansConfiguratorTest使用
     *
     * @param eventLogs
     * @param tokenKey
     */
    @VisibleForTesting
    @Deprecated
    protected void updateConfig(List<ServiceConfigEventLog> eventLogs, String tokenKey) {
        // Derives AES key bytes from the token string via AESCipher and wraps them in a
        // SecretKeySpec for the main replay overload.
        updateConfig(eventLogs, new SecretKeySpec(AESCipher.getAESKeyBytes(tokenKey), "AES"));
    }

    public ServiceBeansConfigurator(ServiceBeansManager manager) {
        this.manager = manager;
    }

    public void updateConfig(List<ServiceConfigEventLog> eventLogs, SecretKeySpec secretKeySpec) {

        // Events are applied strictly in list order; a type with no case here is skipped.
        for (ServiceConfigEventLog eventLog : eventLogs) {
            switch (eventLog.type) {
                case Provider:
                    updateProvider(eventLog, secretKeySpec);
                    break;
                case ProviderSet:
                    updateProviderSet(eventLog, secretKeySpec);
                    break;
                case Interface:
                    updateInterface(eventLog);
                    break;
                case Component:
                    updateComponent(eventLog);
                    break;
                case ComponentSet:
                    updateComponentSet(eventLog);
                    break;
            }
        }
    }

    private void updateProvider(ServiceConfigEventLog eventLog, SecretKeySpec secretKeySpec) {
        // A null setting skips the conversion. Delete needs only the event name, so it works
        // without a setting. Insert and Update pass the value returned by EncryptAndDecryptUtil to
        // the manager.
        ProviderSetting providerSetting = (ProviderSetting)eventLog.setting;
        if (providerSetting != null) {
            providerSetting = EncryptAndDecryptUtil.encryptOrDecrypt(providerSetting, secretKeySpec, true);
        }
        switch (eventLog.eventType) {
            case Insert:
                // InvalidConfigException is logged as a warning with the event name and not
                // rethrown, so one bad provider does not stop the remaining events.
                try {
                    manager.addProviderSetting(providerSetting);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, eventLog.name, e.getMessage());
                }
                break;
            case Update:
                try {
                    manager.updateProviderSetting(eventLog.name, providerSetting);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, eventLog.name, e.getMessage());
                }
                break;
            case Delete:
                manager.removeProviderSetting(eventLog.name);
                break;
            default:
                break;
        }
    }

    private void updateProviderSet(ServiceConfigEventLog eventLog, SecretKeySpec secretKeySpec) {
        ProviderSettingSet providerSettingSet = (ProviderSettingSet)eventLog.setting;
        // The null check sits in the loop condition, so a missing set skips conversion. Each
        // provider setting is replaced in place inside the event's own list. Exceptions from the
        // manager calls below are not caught.
        for (int i = 0; providerSettingSet != null && i < providerSettingSet.settings.size(); i++) {
            providerSettingSet.settings.set(i, EncryptAndDecryptUtil
                    .encryptOrDecrypt(providerSettingSet.settings.get(i), secretKeySpec, true));
        }
        switch (eventLog.eventType) {
            case Insert:
                manager.addProviderSettingSet(providerSettingSet);
                break;
            case Update:
                manager.updateProviderSettingSet(eventLog.name, providerSettingSet);
                break;
            case Delete:
                manager.removeProviderSettingSet(eventLog.name);
                break;
            default:
                break;
        }
    }

    private void updateInterface(ServiceConfigEventLog eventLog) {
        // The setting is cast only for Insert and Update; Delete uses just the name, so its event
        // may carry no setting.
        switch (eventLog.eventType) {
            case Insert: {
                InterfaceSetting setting = (InterfaceSetting)eventLog.setting;
                manager.addInterfaceSetting(setting);
                break;
            }
            case Update: {
                InterfaceSetting setting = (InterfaceSetting)eventLog.setting;
                manager.updateInterfaceSetting(eventLog.name, setting);
                break;
            }
            case Delete:
                manager.removeInterfaceSetting(eventLog.name);
                break;
            default:
                break;
        }
    }

    private void updateComponent(ServiceConfigEventLog eventLog) {
        // Same pattern as interfaces: Insert and Update pass the cast setting, Delete passes only
        // the name, and no exception is caught.
        switch (eventLog.eventType) {
            case Insert: {
                ComponentSetting setting = (ComponentSetting)eventLog.setting;
                manager.addComponentSetting(setting);
                break;
            }
            case Update: {
                ComponentSetting setting = (ComponentSetting)eventLog.setting;
                manager.updateComponentSetting(eventLog.name, setting);
                break;
            }
            case Delete:
                manager.removeComponentSetting(eventLog.name);
                break;
            default:
                break;
        }
    }

    private void updateComponentSet(ServiceConfigEventLog eventLog) {
        // Same pattern again, applied to component setting sets.
        switch (eventLog.eventType) {
            case Insert: {
                ComponentSettingSet setting = (ComponentSettingSet)eventLog.setting;
                manager.addComponentSettingSet(setting);
                break;
            }
            case Update: {
                ComponentSettingSet setting = (ComponentSettingSet)eventLog.setting;
                manager.updateComponentSettingSet(eventLog.name, setting);
                break;
            }
            case Delete:
                manager.removeComponentSettingSet(eventLog.name);
                break;
            default:
                break;
        }
    }

    public void updateConfig(Config toUpdate) {
        // ConfigUpdateUtil compares the manager's current Config with the new one to produce the
        // added, removed and updated names for each kind.
        ConfigUpdateUtil util = new ConfigUpdateUtil(manager.getConfig(), toUpdate);

        updateProviders(toUpdate, util);

        updateProviderSets(toUpdate, util);

        updateInterfaces(toUpdate, util);

        updateComponents(toUpdate, util);

        updateComponentSets(toUpdate, util);
    }

    private void updateComponentSets(Config toUpdate, ConfigUpdateUtil util) {
        // Names from the true call are added and names from the false call are removed; every
        // setting is read from the new Config.
        List<String> insertComponentSetNames = util.getChangeComponentSetNames(true);
        List<String> deleteComponentSetNames = util.getChangeComponentSetNames(false);
        List<String> updateComponentSetNames = util.getUpdatedComponentSetNames();
        for (String setName : insertComponentSetNames) {
            manager.addComponentSettingSet(toUpdate.getComponentSettingSet(setName));
        }
        // All removals go in one call; the array is empty when nothing was deleted.
        manager.removeComponentSettingSet(deleteComponentSetNames.toArray(new String[deleteComponentSetNames.size()]));
        for (String setName : updateComponentSetNames) {
            manager.updateComponentSettingSet(setName, toUpdate.getComponentSettingSet(setName));
        }
    }

    private void updateComponents(Config toUpdate, ConfigUpdateUtil util) {
        List<String> componentNames = util.getChangeComponentNames(true);
        List<String> deleteComponentNames = util.getChangeComponentNames(false);
        List<String> updateComponentSetNames = util.getUpdatedComponentNames();
        for (String name : componentNames) {
            manager.addComponentSetting(toUpdate.getComponentSetting(name));
        }
        manager.removeComponentSetting(deleteComponentNames.toArray(new String[deleteComponentNames.size()]));
        for (String name : updateComponentSetNames) {
            manager.updateComponentSetting(name, toUpdate.getComponentSetting(name));
        }
    }

    private void updateInterfaces(Config toUpdate, ConfigUpdateUtil util) {
        List<String> insertInterfaceSettingNames = util.getChangeInterfaceSettingNames(true);
        List<String> deleteInterfaceSettingNames = util.getChangeInterfaceSettingNames(false);
        List<String> updateInterfaceSettingNames = util.getUpdatedInterfaceNames();
        for (String setName : insertInterfaceSettingNames) {
            manager.addInterfaceSetting(toUpdate.getInterfaceSetting(setName));
        }
        manager.removeInterfaceSetting(
                deleteInterfaceSettingNames.toArray(new String[deleteInterfaceSettingNames.size()]));
        for (String setName : updateInterfaceSettingNames) {
            manager.updateInterfaceSetting(setName, toUpdate.getInterfaceSetting(setName));
        }
    }

    private void updateProviderSets(Config toUpdate, ConfigUpdateUtil util) {
        List<String> insertProviderSetNames = util.getChangeProviderSetNames(true);
        List<String> deleteProviderSetNames = util.getChangeProviderSetNames(false);
        List<String> updateProviderSetNames = util.getUpdatedProviderSetNames();
        for (String setName : insertProviderSetNames) {
            manager.addProviderSettingSet(toUpdate.getProviderSettingSet(setName));
        }
        manager.removeProviderSettingSet(
                deleteProviderSetNames.toArray(new String[deleteProviderSetNames.size()]));
        for (String setName : updateProviderSetNames) {
            manager.updateProviderSettingSet(setName, toUpdate.getProviderSettingSet(setName));
        }
    }

    private void updateProviders(Config toUpdate, ConfigUpdateUtil util) {
        // insertProviders
        List<String> insertProviderNames = util.getChangeProviderNames(true);
        // updateProviders
        List<String> updateProviderNames = util.getUpdateProviderNames();
        // deleteProviders
        List<String> deleteProviderNames = util.getChangeProviderNames(false);

        // Inserted and updated settings are merged into one list so the dependence sort can put
        // inner providers ahead of the providers naming them, across both groups.
        List<ProviderSetting> providerSettings = new LinkedList<>();
        // getProviderSettings drops names that have no setting in the new Config, so those names
        // are neither added nor updated.
        providerSettings.addAll(getProviderSettings(toUpdate, insertProviderNames));
        providerSettings.addAll(getProviderSettings(toUpdate, updateProviderNames));
        sortProvidersByDependence(providerSettings);
        for (ProviderSetting setting : providerSettings) {
            // Insert membership is checked first, so a name in both lists is only added.
            if (insertProviderNames.contains(setting.name)) {
                try {
                    manager.addProviderSetting(setting);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
                }
                continue;
            }
            if (updateProviderNames.contains(setting.name)) {
                try {
                    manager.updateProviderSetting(setting.name, setting);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
                }
                continue;
            }
        }
        // Removal runs after all adds and updates, in a single call.
        manager.removeProviderSetting(deleteProviderNames.toArray(new String[deleteProviderNames.size()]));
    }

    /**
     * Looks up each name in the new Config and keeps the non-null results in name-list order.
     */
    private Collection<ProviderSetting> getProviderSettings(Config toUpdate, List<String> providerNames) {
        List<ProviderSetting> providerSettings = new LinkedList<>();
        for (String providerName : providerNames) {
            ProviderSetting providerSetting = toUpdate.getProviderSetting(providerName);
            if (providerSetting != null) {
                providerSettings.add(providerSetting);
            }
        }
        return providerSettings;
    }

    public void setServicesConfigLoader(ServicesConfigLoader servicesConfigLoader) {
        this.servicesConfigLoader = servicesConfigLoader;
    }
}
