/*
 * Creates ServicesConfigLoader instances bound to one ServiceBeansManager. One loader adds each
 * setting through its own manager call; the other hands all settings over in a single
 * addAllServiceSetting call. Both share loadConfig, which pushes global properties to the manager,
 * reads the five setting lists, orders components and providers by initialization priority, and
 * then calls the subclass's load. A provider's priority comes from the components naming it and
 * from the provider sets containing it. Providers related by inner-provider declarations are
 * finally reordered by ServiceBeansConfigurator.sortProvidersByDependence.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Maps;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * ServicesConfigLoader创建工厂,用于创建{@link LoadOneByOneLoader}和{@link LoadAtSameTimeLoader}
 */
public class ServicesConfigLoaderFactory {

    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultServiceBeansManager.class, resourceManager);

    ServiceBeansManager manager;

    public ServicesConfigLoaderFactory(ServiceBeansManager manager) {
        this.manager = manager;
    }

    /**
     * 创建ServicesConfigLoader的实现类实例
     *
     * @param loadOneByOne true加载逐个加载配置，设置为{@link LoadOneByOneLoader}的实例
     *                     false将所有配置同时加载，设置为{@link LoadAtSameTimeLoader}的实例
     * @return ServicesConfigLoader的实现类实例
     */
    public ServicesConfigLoader createInstance(boolean loadOneByOne) {
        // true yields the one-by-one loader and false the single-call loader; either one is bound
        // to this factory's manager before it is returned.
        ServicesConfigLoader loader = null;
        if (loadOneByOne) {
            loader = new LoadOneByOneLoader();
        } else {
            loader = new LoadAtSameTimeLoader();
        }
        loader.setServiceBeansManager(manager);
        return loader;
    }

    private abstract class AbstractServicesConfigLoader implements ServicesConfigLoader {
        /**
         * Set by createInstance; loadConfig uses it without a null check.
         */
        protected ServiceBeansManager manager;

        @Override
        public void setServiceBeansManager(ServiceBeansManager manager) {
            this.manager = manager;
        }

        /**
         * loadConfig
         *
         * @param config Config
         */
        @Override
        public void loadConfig(Config config) {
            // Global properties are applied before any setting is added.
            manager.updateGlobalProperties(config.getProperties());
            //查询配置
            List<ProviderSetting> providerSettings = new LinkedList<>(config.listProviderSettings());
            List<ProviderSettingSet> providerSettingSets = config.listProviderSettingSets();
            List<InterfaceSetting> interfaceSettings = config.listInterfaceSettings();
            List<ComponentSetting> componentSettings = config.listComponentSettings();
            List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
            //排序
            sortSettings(providerSettings, providerSettingSets, componentSettings);
            //加载
            load(providerSettings, providerSettingSets, interfaceSettings, componentSettings, componentSettingSets);
        }

        /**
         * 按初始化优先级和依赖关系对服务设置排序
         */
        private void sortSettings(List<ProviderSetting> providers, List<ProviderSettingSet> providerSets,
                                  List<ComponentSetting> components) {
            // 通过组件的依赖关系，获取服务的相关依赖的优先级
            final Map<String, Integer> priorities = Maps.newHashMap();
            // Orders components by initPriority, highest first.
            components.sort(new Comparator<ComponentSetting>() {
                @Override
                public int compare(ComponentSetting o1, ComponentSetting o2) { // 优先级大的往前排
                    if (o1.initPriority > o2.initPriority) {
                        return -1;
                    } else if (o1.initPriority < o2.initPriority) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (ComponentSetting componentSetting : components) {
                // The providers field is split on commas without trimming, so a space after a
                // comma becomes part of the name. Each named provider or provider set keeps the
                // highest initPriority of any component naming it. Example: C1 (5, "a,b") and C2
                // (9, "b") give a=5 and b=9.
                String[] providerNames = componentSetting.providers.split(",");
                for (String provider : providerNames) {
                    // 当前优先级较高，则将其对应服务设为准备加载的优先级
                    if (!priorities.containsKey(provider)
                            || componentSetting.initPriority > priorities.get(provider)) {
                        priorities.put(provider, componentSetting.initPriority);
                    }
                }
            }

            // 按优先级对服务设置集排序，并让集内各服务继承服务设置集的优先级
            providerSets.sort(new Comparator<ProviderSettingSet>() {
                @Override
                public int compare(ProviderSettingSet o1, ProviderSettingSet o2) {
                    // Names that no component mentions count as priority 0.
                    int p1 = priorities.containsKey(o1.name) ? priorities.get(o1.name) : 0;
                    int p2 = priorities.containsKey(o2.name) ? priorities.get(o2.name) : 0;
                    if (p1 > p2) {
                        return -1;
                    } else if (p1 < p2) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (ProviderSettingSet item : providerSets) {
                // 某个组件关联至此服务设置集，才应加入判断
                if (!priorities.containsKey(item.name) || item.settings == null || item.settings.isEmpty()) {
                    continue;
                }
                // 易忽略的问题:不能覆盖已获取的此项服务设置集内的服务的优先级！
                for (ProviderSetting setting : item.settings) {
                    String name = setting.name;
                    // A member keeps its own priority when it is equal or higher; otherwise it
                    // takes the set's. Example: set S at 7 with members p=9, q unset and r=3 ends
                    // with p=9, q=7 and r=7.
                    if (priorities.containsKey(name) && priorities.get(item.name) <= priorities.get(name)) {
                        continue;
                    }
                    // 初始化服务的优先级和整个服务设置集优先级相同
                    priorities.put(name, priorities.get(item.name));
                }
            }

            // 按初始化优先级对所有服务排序
            providers.sort(new Comparator<ProviderSetting>() {
                @Override
                public int compare(ProviderSetting o1, ProviderSetting o2) {
                    // Providers sort by resolved priority, highest first, with 0 for unknown
                    // names, so negative priorities land after unlisted providers. The dependence
                    // sort that follows moves every provider in an inner-provider relation behind
                    // all others, whatever its priority.
                    int p1 = priorities.containsKey(o1.name) ? priorities.get(o1.name) : 0;
                    int p2 = priorities.containsKey(o2.name) ? priorities.get(o2.name) : 0;
                    if (p1 > p2) {
                        return -1;
                    } else if (p1 < p2) {
                        return 1;
                    }
                    return 0;
                }
            });
            // 对于有内部服务的服务设置按照设置的顺序进行排序，将内部服务放在被依赖它的服务设置的前面
            ServiceBeansConfigurator.sortProvidersByDependence(providers);
        }

        /**
         * Receives the five lists already sorted; subclasses decide how they reach the manager.
         */
        protected abstract void load(List<ProviderSetting> providerSettings,
                                     List<ProviderSettingSet> providerSettingSets,
                                     List<InterfaceSetting> interfaceSettings,
                                     List<ComponentSetting> componentSettings,
                                     List<ComponentSettingSet> componentSettingSets);
    }

    private class LoadOneByOneLoader extends AbstractServicesConfigLoader {

        @Override
        protected void load(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
                            List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings,
                            List<ComponentSettingSet> componentSettingSets) {
            // 先初始化所有服务
            for (ProviderSetting providerSetting : providerSettings) {
                // Adds providers, then provider sets, interfaces, components and component sets,
                // each in list order. Only a provider's InvalidConfigException is caught and
                // logged; an exception from any other add ends the load.
                try {
                    manager.addProviderSetting(providerSetting);
                } catch (InvalidConfigException e) {
                    // A null entry is logged with a null name.
                    logger.warn(Resource.ProviderCreateFailed, providerSetting == null ? null : providerSetting.name,
                            e.getMessage());
                }
            }
            // 初始化服务设置集合
            for (ProviderSettingSet providerSettingSet : providerSettingSets) {
                manager.addProviderSettingSet(providerSettingSet);
            }
            // 初始化接口
            for (InterfaceSetting interfaceSetting : interfaceSettings) {
                manager.addInterfaceSetting(interfaceSetting);
            }
            // 初始化组件
            for (ComponentSetting componentSetting : componentSettings) {
                manager.addComponentSetting(componentSetting);
            }
            // 初始化组件集合
            for (ComponentSettingSet componentSettingSet : componentSettingSets) {
                manager.addComponentSettingSet(componentSettingSet);
            }
        }
    }

    private class LoadAtSameTimeLoader extends AbstractServicesConfigLoader {

        @Override
        protected void load(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
                            List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings,
                            List<ComponentSettingSet> componentSettingSets) {
            // All five sorted lists go to the manager in one call, which decides the order of
            // creation.
            manager.addAllServiceSetting(providerSettings, providerSettingSets, interfaceSettings, componentSettings,
                    componentSettingSets);
        }
    }
}
