/*
 * Compares an old and a new server configuration and works out what the service beans must do:
 * which components, component sets, providers, provider sets, interfaces and component/interface
 * instances were added, removed or changed. Most public queries build a fresh DiffEntity that
 * indexes both configs' interface, component and provider settings by name, then use key
 * differences for additions and removals and equals() comparisons for updates. Changes spread
 * upward: a provider set counts as changed when one of its providers changed, a component when a
 * provider or provider set it names changed, and a component set when a member component changed.
 * getServiceBeansUpdateInfo runs all of this on one shared DiffEntity, tags every name with a
 * ModifyType, and collects the 'component/interface' instance names to rebuild and the names to
 * delete. needSynchronize reports whether that result holds any work.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.ServiceBeansUpdateInfo;
import com.torrerio.server.commontypes.ServiceBeansUpdateInfo.ModifyInfo;
import com.torrerio.server.commontypes.ServiceBeansUpdateInfo.ModifyType;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServiceConfig;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NullSupportStringComparator;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 用于判断配置更新过程中需要做什么操作
 * 比如component的增删
 * provider的增删
 */
public class ConfigUpdateUtil {

    // old config
    private Config oldConfig;
    // new config
    private Config newConfig;
    /**
     * Message bundle for the warnings that isComponentCompatible logs when a component or
     * interface class cannot be loaded.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ConfigUpdateUtil.class, resourceManager);

    /**
     * Nothing is computed here; each query reads both configs at the time it is called.
     */
    public ConfigUpdateUtil(Config oldConfig, Config newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }

    /**
     * 新增/删除ComponentSetting
     */
    public List<String> getChangeComponentNames(boolean isAdd) {
        // Builds its own DiffEntity on every call, so nothing is cached between public calls.
        // Example: old components {a, b} and new {b, c} give [c] for isAdd true and [a] for false.
        return diffComponentNames(DiffEntity.fromConfigs(oldConfig, newConfig), isAdd);
    }

    // 计算新旧配置的Component的差异
    private List<String> diffComponentNames(DiffEntity entity, boolean isGetAddedComponentNames) {
        // Only names are compared, so a component present in both configs with different content
        // is in neither list; collectUpdatedComponentNames reports those.
        return isGetAddedComponentNames
                ? subtractKeys(entity.newMaps.componentSettings, entity.oldMaps.componentSettings)
                : subtractKeys(entity.oldMaps.componentSettings, entity.newMaps.componentSettings);
    }

    /**
     * 增加/删除ComponentSettingSet
     */
    public List<String> getChangeComponentSetNames(boolean isAdd) {
        // Walks the sets of one config and keeps those whose name the other config cannot resolve:
        // new-minus-old for isAdd, old-minus-new otherwise. Unlike subtractKeys, the result keeps
        // the walked config's list order, and a missing name listed twice is reported twice.
        List<String> componentSetNames = new ArrayList<>();
        List<ComponentSettingSet> componentSettingSets = null;
        if (isAdd) {
            componentSettingSets = newConfig.listComponentSettingSets();
        } else {
            componentSettingSets = oldConfig.listComponentSettingSets();
        }
        for (ComponentSettingSet componentSettingSet : componentSettingSets) {
            String name = componentSettingSet.name;
            ComponentSettingSet componentSettingSet1 = null;
            if (isAdd) {
                componentSettingSet1 = oldConfig.getComponentSettingSet(name);
            } else {
                componentSettingSet1 = newConfig.getComponentSettingSet(name);
            }
            if (componentSettingSet1 == null) {
                componentSetNames.add(name);
            }
        }
        return componentSetNames;
    }

    /**
     * 新增/删除ProviderSetting
     */
    public List<String> getChangeProviderNames(boolean isAdd) {
        // Same key subtraction as for components, over the provider settings indexed by name.
        return diffProviderNames(DiffEntity.fromConfigs(oldConfig, newConfig), isAdd);
    }

    // 计算新旧配置的Provider的差异
    private List<String> diffProviderNames(DiffEntity entity, boolean isGetAddedProviderNames) {
        return isGetAddedProviderNames
                ? subtractKeys(entity.newMaps.providerSettings, entity.oldMaps.providerSettings)
                : subtractKeys(entity.oldMaps.providerSettings, entity.newMaps.providerSettings);
    }

    /**
     * 新增/删除ProviderSettingSet
     */
    public List<String> getChangeProviderSetNames(boolean isAdd) {
        // Same name lookup as getChangeComponentSetNames, applied to provider sets; the contents
        // of sets found on both sides are not compared here.
        List<String> providerSetNames = new ArrayList<>();
        List<ProviderSettingSet> providerSettingSets = null;
        if (isAdd) {
            providerSettingSets = newConfig.listProviderSettingSets();
        } else {
            providerSettingSets = oldConfig.listProviderSettingSets();
        }
        for (ProviderSettingSet providerSettingSet : providerSettingSets) {
            String name = providerSettingSet.name;
            ProviderSettingSet providerSettingSet1 = null;
            if (isAdd) {
                providerSettingSet1 = oldConfig.getProviderSettingSet(name);
            } else {
                providerSettingSet1 = newConfig.getProviderSettingSet(name);
            }
            if (providerSettingSet1 == null) {
                providerSetNames.add(name);
            }
        }
        return providerSetNames;
    }

    /**
     * 新增/删除InterfaceSetting
     *
     * @param isAdd : 标志，决定是获取增的接口还是删的接口
     */
    public List<String> getChangeInterfaceSettingNames(boolean isAdd) {
        // Key subtraction over the interface settings of both configs, indexed by name.
        return diffInterfaceNames(DiffEntity.fromConfigs(oldConfig, newConfig), isAdd);
    }

    // 计算新旧配置的Interface的差异
    private static List<String> diffInterfaceNames(DiffEntity entity, boolean isGetAddedInterfaceNames) {
        return isGetAddedInterfaceNames
                ? subtractKeys(entity.newMaps.interfaceSettings, entity.oldMaps.interfaceSettings)
                : subtractKeys(entity.oldMaps.interfaceSettings, entity.newMaps.interfaceSettings);
    }

    /**
     * Returns the keys of map1 that are not keys of map2. The names pass through a HashSet, so
     * their order is unspecified, and neither map is modified.
     */
    private static <T> List<String> subtractKeys(Map<String, T> map1, Map<String, T> map2) {
        Set<String> resultSet = new HashSet<String>(map1.keySet());
        resultSet.removeAll(map2.keySet());
        return new ArrayList<String>(resultSet);
    }

    /**
     * 获取Instance的变化，这个Instance是xml配置文件里为了指定那个服务发布哪些接口
     * 而添加的instanceName，可以获取新加的和删除的
     */
    public List<String> getChangeServiceInstances(boolean isAdd) {
        // Builds a fresh DiffEntity and compares the full instance lists of both configs by name.
        return diffInstanceNames(DiffEntity.fromConfigs(oldConfig, newConfig), isAdd);
    }

    // 计算新旧配置的Instance的差异
    private List<String> diffInstanceNames(DiffEntity entity, boolean isGetAddedInstanceSetNames) {
        // Builds the instance list for both configs, then keeps the names found on one side only.
        // Both configs are cast to ServiceConfig, so a Config of any other type ends in
        // ClassCastException. Each containsInstanceName call scans the other list, so the cost
        // grows with the product of the two list sizes.
        List<String> instanceNames = new ArrayList<String>();

        // Components come from the name index here, so when two components share a name only the
        // last one listed takes part.
        List<InstanceInfo> newInstances = buildInstanceInfos(
                entity.newMaps.componentSettings::values,
                ((ServiceConfig) newConfig)::listComponentSettingSets,
                () -> entity.newMaps.interfaceSettings);
        List<InstanceInfo> oldInstances = buildInstanceInfos(
                entity.oldMaps.componentSettings::values,
                ((ServiceConfig) oldConfig)::listComponentSettingSets,
                () -> entity.oldMaps.interfaceSettings);

        List<InstanceInfo> left = null;
        if (isGetAddedInstanceSetNames) {
            left = newInstances;
        } else {
            left = oldInstances;
        }
        for (InstanceInfo instanceInfo : left) {
            String instanceName = instanceInfo.name;
            if (isGetAddedInstanceSetNames) {
                if (!containsInstanceName(oldInstances, instanceName)) {
                    instanceNames.add(instanceName);
                }
            } else {
                if (!containsInstanceName(newInstances, instanceName)) {
                    instanceNames.add(instanceName);
                }
            }
        }
        return instanceNames;
    }

    /**
     * 构造ServiceConfig中所有Servcie实例( xml配置文件里为了指定那个服务发布哪些接口，而添加的)的信息
     */
    static List<InstanceInfo> listInstanceInfos(Config c) {
        // Unlike diffInstanceNames, this reads the component list directly rather than the name
        // index, so components with duplicate names each produce instances; interfaces are still
        // indexed by name.
        return buildInstanceInfos(
                ((ServiceConfig) c)::listComponentSettings,
                ((ServiceConfig) c)::listComponentSettingSets,
                () -> ObjectMaps.indexByName(c.listInterfaceSettings()));
    }

    /**
     * 构造ServiceConfig中所有Servcie实例( xml配置文件里为了指定那个服务发布哪些接口，而添加的)的信息。
     * Service指的是componnet + interface的组合
     */
    private static List<InstanceInfo> buildInstanceInfos(
            Supplier<Collection<ComponentSetting>> getComponentSettings,
            Supplier<Collection<ComponentSettingSet>> getComponentSettingSets,
            Supplier<Map<String, InterfaceSetting>> getInterfaceMap) {
        // Produces one InstanceInfo per compatible component/interface pair, named
        // 'componentName/interfaceName'. Example: component c1 listing 'i1,i2' yields c1/i1 and
        // c1/i2 when both interfaces exist and pass isComponentCompatible. Interface names missing
        // from the map are skipped without a warning.
        List<InstanceInfo> infos = new ArrayList<InstanceInfo>();
        Collection<ComponentSetting> componentSettings = getComponentSettings.get();
        Map<String, InterfaceSetting> interfaceMap = getInterfaceMap.get();
        // Components without a name or an interface list contribute nothing.
        for (ComponentSetting componentSetting : componentSettings) {
            if (null == componentSetting || null == componentSetting.name
                    || null == componentSetting.interfaceNames) {
                continue;
            }
            // StringUtils.split drops empty tokens, so 'i1,,i2' gives the same two names, but it
            // does not trim, so a name written as ' i2' is looked up with its leading space.
            String[] array = StringUtils.split(componentSetting.interfaceNames, ',');
            for (String interfaceName : array) {
                InterfaceSetting interfaceSetting = interfaceMap.get(interfaceName);
                if (null == interfaceSetting) {
                    continue;
                }
                if (isComponentCompatible(componentSetting, interfaceSetting)) {
                    InstanceInfo info = new InstanceInfo();
                    info.name = componentSetting.name + '/' + interfaceSetting.name;
                    info.componentName = componentSetting.name;
                    info.interfaceName = interfaceSetting.name;
                    infos.add(info);
                }
            }
        }

        // Each component set contributes at most one instance, named 'setName/interfaceName'. It
        // uses the set's own interface list, tested against the set's member components.
        Collection<ComponentSettingSet> componentSetSettings = getComponentSettingSets.get();
        for (ComponentSettingSet componentSetSetting : componentSetSettings) {
            if (null != componentSetSetting && null != componentSetSetting.name && null != componentSetSetting && null != componentSetSetting.settings && 0 != componentSetSetting.settings.size()) {
                boolean isCompatible = false;
                InterfaceSetting matchInterface = null;
                List<ComponentSetting> settings2 = componentSetSetting.settings;
                // 结果取决于最后一个component的匹配情况
                for (ComponentSetting componentSetting : settings2) {
                    // The set's interface list is split again for every member. When it is null
                    // the member is skipped and isCompatible keeps its previous value.
                    String[] array = StringUtils.split(componentSetSetting.interfaceNames, ',');
                    if (array == null) {
                        continue;
                    }
                    // The first interface compatible with the current member ends this inner loop,
                    // but the outer loop continues, so matchInterface and isCompatible end up
                    // describing the last member only. Example: with members m1 and m2 where only
                    // m1 is compatible, isCompatible ends false and no instance is added.
                    for (String interfaceName : array) {
                        matchInterface = interfaceMap.get(interfaceName);
                        isCompatible = matchInterface != null && isComponentCompatible(componentSetting, matchInterface);
                        if (isCompatible) {
                            break;
                        }
                    }
                }
                // matchInterface is non-null whenever isCompatible is true, because compatibility
                // is only computed for an interface that was found in the map.
                if (isCompatible && componentSetSetting.interfaceNames != null && Tool.abstractContains(componentSetSetting.interfaceNames, matchInterface.name)) {
                    InstanceInfo componentSetInstanceInfo = new InstanceInfo();
                    componentSetInstanceInfo.name = componentSetSetting.name + '/'
                            + matchInterface.name;
                    componentSetInstanceInfo.componentSetName = componentSetSetting.name;
                    componentSetInstanceInfo.interfaceName = matchInterface.name;
                    infos.add(componentSetInstanceInfo);
                }

            }

        }
        return infos;
    }

    /**
     * Loads both type names through the current thread's context class loader, so the answer
     * depends on the loader the caller runs under. A class that cannot be loaded is logged as a
     * warning and counts as incompatible instead of throwing.
     */
    private static boolean isComponentCompatible(ComponentSetting componentSetting, InterfaceSetting interfaceSetting) {
        // 看component和interface的类型是否匹配
        String componentTypeName = componentSetting.type;
        String interfaceTypeName = interfaceSetting.type;
        Class<?> componentClass;
        try {
            componentClass = Thread.currentThread().getContextClassLoader().loadClass(componentTypeName);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(Resource.ComponentClassNotFound.name(), componentTypeName));
            return false;
        }

        Class<?> interfaceClass;
        try {
            interfaceClass = Thread.currentThread().getContextClassLoader().loadClass(interfaceTypeName);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(Resource.InterfaceClassNotFound.name(), interfaceTypeName));
            return false;
        }

        // The final answer comes from InterfaceAssembleValidator.canAssemble applied to the two
        // loaded classes; a new validator is created for each pair.
        InterfaceAssembleValidator validator = new InterfaceAssembleValidator();
        return validator.canAssemble(componentClass, interfaceClass);
    }

    /**
     * 获取有改动的Provider列表，不包括新增和删除的
     */
    public List<String> getUpdateProviderNames() {
        // Reports providers present in both configs whose settings differ by equals; additions and
        // removals are left out.
        return collectUpdatedProviderNames(DiffEntity.fromConfigs(oldConfig, newConfig));
    }

    // 计算新旧配置中修改过的provider
    private List<String> collectUpdatedProviderNames(DiffEntity entity) {
        // Reuses the answer of an earlier call on the same DiffEntity. A fresh copy is returned
        // each time because callers such as buildProviderModifyInfos append to the list they
        // receive.
        if (entity.updatedProviderNames != null) {
            return new ArrayList<>(entity.updatedProviderNames);
        }

        List<String> result = new ArrayList<>();
        for (ProviderSetting providerSetting : entity.oldMaps.providerSettings.values()) {
            if (providerSetting == null) {
                continue;
            }
            // Only providers present in both configs are compared here; added and removed ones are
            // handled by diffProviderNames.
            ProviderSetting newProviderSetting = entity.newMaps.providerSettings.get(providerSetting.name);
            if (newProviderSetting == null) {
                continue;
            }
            // Any difference that ProviderSetting.equals reports marks the provider as updated.
            if (!newProviderSetting.equals(providerSetting)) {
                result.add(providerSetting.name);
            }
        }
        // update buffer
        entity.updatedProviderNames = Collections.unmodifiableCollection(new ArrayList<>(result));

        // The caller gets result itself while the cache keeps a separate unmodifiable copy, so
        // later edits to the returned list do not reach the cache.
        return result;
    }

    /**
     * 返回配置修改过的ProviderSettingSet
     */
    public List<String> getUpdatedProviderSetNames() {
        // Reports provider sets present in both configs that changed themselves or through their
        // member providers.
        return collectUpdatedProviderSetNames(DiffEntity.fromConfigs(oldConfig, newConfig));
    }

    // 计算新旧配置中修改过的providerSet
    private List<String> collectUpdatedProviderSetNames(DiffEntity entity) {
        // Same caching scheme as collectUpdatedProviderNames, on the entity's provider set cache.
        if (entity.updatedProviderSetNames != null) {
            return new ArrayList<>(entity.updatedProviderSetNames);
        }

        List<String> result = new ArrayList<>();
        // Provider sets are read from the configs directly, because the DiffEntity maps index only
        // single providers.
        List<ProviderSettingSet> oldProviderSetSettings = oldConfig.listProviderSettingSets();
        List<ProviderSettingSet> newProviderSetSettings = newConfig.listProviderSettingSets();
        // When neither config has provider sets the empty answer returns without filling the
        // cache, so a later call on the same entity repeats this check.
        if (CollectionUtils.isEmpty(oldProviderSetSettings) && CollectionUtils.isEmpty(newProviderSetSettings)) {
            return new ArrayList<>();
        }

        // Provider changes of all three kinds are gathered first. The collectUpdatedProviderNames
        // call also fills the entity's provider cache, which later builders reuse.
        List<String> addedProviders = diffProviderNames(entity, true);
        List<String> removedProviders = diffProviderNames(entity, false);
        List<String> updateProviders = collectUpdatedProviderNames(entity);

        // Only sets present in both configs are checked; added and removed sets come from
        // getChangeProviderSetNames. A set counts as updated when it differs by equals, or when it
        // is equal but holds a provider that was added, removed or updated; the break records it
        // once.
        for (ProviderSettingSet oldProviderSetting : oldProviderSetSettings) {
            ProviderSettingSet newProviderSetting = findProviderSettingSet(oldProviderSetting.name, newProviderSetSettings);
            if (newProviderSetting == null) {
                continue;
            }
            if (!newProviderSetting.equals(oldProviderSetting)) {
                result.add(oldProviderSetting.name);
            } else {//ProviderSettingSet没改，但是它里面含有新增、删除或修改过的provider
                if (oldProviderSetting.settings != null) {
                    for (ProviderSetting oldSet : oldProviderSetting.settings) {
                        if (oldSet == null || oldSet.name == null) {
                            continue;
                        }
                        if (removedProviders.contains(oldSet.name) || addedProviders.contains(oldSet.name) || updateProviders.contains(oldSet.name)) {
                            result.add(oldProviderSetting.name);
                            break;
                        }
                    }
                }
            }
        }
        // update buffer
        entity.updatedProviderSetNames = Collections.unmodifiableCollection(new ArrayList<>(result));

        return result;
    }

    /**
     * @return 改变的ComponentSettingSet列表,需要更新
     */
    public List<String> getUpdatedComponentSetNames() {
        // 遍历ComponentSettingSet判断是否有：
        // 1： ComponentSettingSet有修改
        // 2： ComponentSettingSet中的数据有所改变
        List<String> result = new ArrayList<>();

        // Each helper called here builds its own DiffEntity, so both configs are indexed three
        // more times and no provider cache is shared between the helpers.
        List<ComponentSettingSet> oldComponentSetSettings = oldConfig.listComponentSettingSets();
        List<ComponentSettingSet> newComponentSetSettings = newConfig.listComponentSettingSets();
        List<String> updatedComponentNames = getUpdatedComponentNames();
        List<String> addedComponentNames = getChangeComponentNames(true);
        List<String> removedComponentNames = getChangeComponentNames(false);

        // Mirrors collectUpdatedProviderSetNames: only sets present in both configs, reported when
        // unequal or when a member component was added, removed or updated. Nothing is cached
        // here.
        for (ComponentSettingSet oldComponentSet : oldComponentSetSettings) {
            ComponentSettingSet newComponentSet = findComponentSettingSet(oldComponentSet.name, newComponentSetSettings);
            if (newComponentSet == null) {
                continue;
            }
            if (!newComponentSet.equals(oldComponentSet)) {
                result.add(oldComponentSet.name);
                continue;
            }
            if (oldComponentSet.settings == null) {
                continue;
            }
            for (ComponentSetting componentSetting : oldComponentSet.settings) {
                if (componentSetting == null || componentSetting.name == null) {
                    continue;
                }
                // Example: set s with members c1 and c2, equal in both configs, is still reported
                // when c2's own settings changed.
                if (addedComponentNames.contains(componentSetting.name) || removedComponentNames.contains(componentSetting.name) || updatedComponentNames.contains(componentSetting.name)) {
                    result.add(oldComponentSet.name);
                    break;
                }
            }
        }
        return result;
    }

    public List<String> getUpdatedComponentNames() {
        // Builds a fresh DiffEntity, so the provider caches used on the way are discarded after
        // this call.
        return collectUpdatedComponentNames(DiffEntity.fromConfigs(oldConfig, newConfig));
    }

    // 计算新旧配置中修改过的component
    private List<String> collectUpdatedComponentNames(DiffEntity entity) {
        // Component changes depend on provider changes, so the provider set list is computed
        // first. Its call also caches the updated provider names on the entity, which the next
        // line reads back.
        List<String> result = new ArrayList<>();
        List<String> updatedProviderSetNames = collectUpdatedProviderSetNames(entity);
        List<String> updatedProviderNames = collectUpdatedProviderNames(entity);
        Set<String> updatedProviderSetSet = new HashSet<>(updatedProviderSetNames);
        Set<String> updatedProviderSet = new HashSet<>(updatedProviderNames);

        // Only components present in both configs are compared. One that is equal by equals is
        // still reported when its comma-separated providers string names an updated provider or
        // provider set. Names are matched exactly as written between the commas, and providers
        // that were only added or removed do not mark the component.
        for (ComponentSetting componentSetting : entity.oldMaps.componentSettings.values()) {
            ComponentSetting newComponentSetting = entity.newMaps.componentSettings.get(componentSetting.name);
            if (newComponentSetting == null) {
                continue;
            }
            if (!newComponentSetting.equals(componentSetting)) {
                result.add(componentSetting.name);
            } else {//componetSetting没改但是引用的provider或providerSet是更新过的。
                if (newComponentSetting.providers != null) {
                    String[] array = newComponentSetting.providers.split(",");
                    for (String providerName : array) {
                        if (updatedProviderSetSet.contains(providerName) || updatedProviderSet.contains(providerName)) {
                            result.add(componentSetting.name);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return 改变的InterfaceSetting列表,需要更新
     */
    public List<String> getUpdatedInterfaceNames() {
        // Builds a fresh DiffEntity on each call.
        return collectUpdatedInterfaceNames(DiffEntity.fromConfigs(oldConfig, newConfig));
    }

    /**
     * Interfaces present in both configs that differ by equals; additions and removals are left to
     * diffInterfaceNames.
     */
    private static List<String> collectUpdatedInterfaceNames(DiffEntity entity) {
        List<String> result = new ArrayList<>();

        for (InterfaceSetting interfaceSetting : entity.oldMaps.interfaceSettings.values()) {
            InterfaceSetting newInterfaceSetting = entity.newMaps.interfaceSettings.get(interfaceSetting.name);
            if (newInterfaceSetting == null) {
                continue;
            }
            if (!newInterfaceSetting.equals(interfaceSetting)) {
                result.add(interfaceSetting.name);
            }
        }
        return result;
    }

    /**
     * 获取需要做更新操作的Instance，包括component更新，或者interface更新
     */
    List<InstanceInfo> buildUpdatedInstances() {
        // Builds instance records by pairing names rather than reading component interface lists.
        // First, every interface of the new config is paired with every updated component and
        // component set; then every component and component set of the new config is paired with
        // every updated interface. Compatibility, and whether a component lists the interface at
        // all, are not checked. Example: updated component c1 with interfaces i1 and i2 gives
        // c1/i1 and c1/i2.
        List<InstanceInfo> instances = new ArrayList<>();
        List<String> updatedComponents = getUpdatedComponentNames();
        List<String> updatedComponentSets = getUpdatedComponentSetNames();
        List<String> updatedInterfaces = getUpdatedInterfaceNames();
        // Holds the names created in the first pass. The later passes skip any name already here,
        // so a pair that changed on both sides appears only once.
        List<String> updatedComponentNamesInService = new ArrayList<>();

        List<InterfaceSetting> interfaces = newConfig.listInterfaceSettings();

        for (InterfaceSetting interfaceSetting : interfaces) {
            for (String updatedComponent : updatedComponents) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = updatedComponent + '/' + interfaceSetting.name;
                instanceInfo.componentName = updatedComponent;
                instanceInfo.interfaceName = interfaceSetting.name;
                instanceInfo.enabled = true;
                updatedComponentNamesInService.add(instanceInfo.name);
                instances.add(instanceInfo);
            }

            for (String updatedComponentSet : updatedComponentSets) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = updatedComponentSet + '/' + interfaceSetting.name;
                instanceInfo.componentSetName = updatedComponentSet;
                instanceInfo.interfaceName = interfaceSetting.name;
                instanceInfo.enabled = true;
                updatedComponentNamesInService.add(instanceInfo.name);
                instances.add(instanceInfo);
            }

        }

        List<ComponentSetting> components = newConfig.listComponentSettings();
        for (ComponentSetting componentSetting : components) {
            for (String updatedInterfaceName : updatedInterfaces) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentSetting.name + '/' + updatedInterfaceName;
                // contains scans the list linearly, so this check gets slower as the first pass
                // produces more instances.
                if (updatedComponentNamesInService.contains(instanceInfo.name)) {
                    continue;
                }
                instanceInfo.componentName = componentSetting.name;
                instanceInfo.interfaceName = updatedInterfaceName;
                instanceInfo.enabled = true;
                instances.add(instanceInfo);
            }
        }

        // Same pairing for component sets, recording componentSetName instead of componentName.
        List<ComponentSettingSet> componentSets = newConfig.listComponentSettingSets();
        for (ComponentSettingSet componentSetting : componentSets) {
            for (String updatedInterfaceName : updatedInterfaces) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentSetting.name + '/' + updatedInterfaceName;
                if (updatedComponentNamesInService.contains(instanceInfo.name)) {
                    continue;
                }
                instanceInfo.componentSetName = componentSetting.name;
                instanceInfo.interfaceName = updatedInterfaceName;
                instanceInfo.enabled = true;
                instances.add(instanceInfo);
            }
        }

        return instances;
    }

    /**
     * Linear search by name; entries whose name is null never match.
     */
    private boolean containsInstanceName(List<InstanceInfo> instances, String name) {
        for (InstanceInfo instance : instances) {
            if (instance.name != null && instance.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by exact name. A null or empty list gives null, and the first match wins when
     * names repeat. Every element must have a non-null name, because equals is called on it.
     */
    private ComponentSettingSet findComponentSettingSet(String name,
                                                        List<ComponentSettingSet> newComponentSetSettings) {
        if (newComponentSetSettings != null && newComponentSetSettings.size() != 0) {
            for (ComponentSettingSet componentSettingSet : newComponentSetSettings) {
                if (componentSettingSet.name.equals(name)) {
                    return componentSettingSet;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same linear search by exact name over component settings, with the same rule that every
     * element must have a non-null name.
     */
    private ComponentSetting findComponentSetting(String name, List<ComponentSetting> newComponentSettings) {
        if (newComponentSettings != null && newComponentSettings.size() != 0) {
            for (ComponentSetting componentSetting : newComponentSettings) {
                if (componentSetting.name.equals(name)) {
                    return componentSetting;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same linear search by exact name over interface settings.
     */
    private InterfaceSetting findInterfaceSetting(String name, List<InterfaceSetting> newInterfaceSettings) {
        if (newInterfaceSettings != null && newInterfaceSettings.size() != 0) {
            for (InterfaceSetting interfaceSetting : newInterfaceSettings) {
                if (interfaceSetting.name.equals(name)) {
                    return interfaceSetting;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same linear search by exact name over provider sets. collectUpdatedProviderSetNames uses it
     * to pair each old set with its new counterpart.
     */
    private ProviderSettingSet findProviderSettingSet(String name, List<ProviderSettingSet> newProviderSettingSets) {
        if (newProviderSettingSets != null && newProviderSettingSets.size() != 0) {
            for (ProviderSettingSet providerSettingSet : newProviderSettingSets) {
                if (providerSettingSet.name.equals(name)) {
                    return providerSettingSet;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same linear search by exact name over single provider settings.
     */
    private ProviderSetting findProviderSetting(String name, List<ProviderSetting> providerSettings) {
        if (providerSettings != null && providerSettings.size() != 0) {
            for (ProviderSetting providerSetting : providerSettings) {
                if (providerSetting.name.equals(name)) {
                    return providerSetting;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * True only when the set exists in both configs and is equal there; a set missing on either
     * side counts as changed. buildProviderSetModifyInfos uses this to turn YES into Depend for
     * sets that are flagged only because of their member providers.
     */
    private boolean isProviderSetUnchanged(String providerSetName) {
        ProviderSettingSet newProviderSet = this.newConfig.getProviderSettingSet(providerSetName);
        ProviderSettingSet oldProviderSet = this.oldConfig.getProviderSettingSet(providerSetName);
        if (newProviderSet != null && oldProviderSet != null) {
            return newProviderSet.equals(oldProviderSet);
        }
        return false;
    }

    /**
     * Same rule as isProviderSetUnchanged, but it reads the entity's name maps: true only when the
     * component exists on both sides and is equal.
     */
    private boolean isComponentUnchanged(String componentName, DiffEntity entity) {

        ComponentSetting newComponentSetting = entity.newMaps.componentSettings.get(componentName);
        ComponentSetting oldComponentSetting = entity.oldMaps.componentSettings.get(componentName);
        if (newComponentSetting != null && oldComponentSetting != null) {
            return newComponentSetting.equals(oldComponentSetting);
        }
        return false;
    }

    /**
     * Every interface name found in either config.
     */
    private static List<String> collectInterfaceNames(DiffEntity entity) {
        return unionKeys(entity, maps -> maps.interfaceSettings.keySet());
    }

    private List<String> collectProviderNames(DiffEntity entity) {
        return unionKeys(entity, maps -> maps.providerSettings.keySet());
    }

    /**
     * Union of the selected key set from both snapshots, sized for the case of no overlap. Because
     * it goes through a HashSet, the order is unspecified. Example: old keys {a, b} and new {b, c}
     * give a, b and c in some order.
     */
    private static List<String> unionKeys(DiffEntity entity, Function<ObjectMaps, Collection<String>> keySelector) {
        Collection<String> newKeys = keySelector.apply(entity.newMaps);
        Collection<String> oldKeys = keySelector.apply(entity.oldMaps);
        Set<String> keySet = new HashSet<>(newKeys.size() + oldKeys.size());
        keySet.addAll(newKeys);
        keySet.addAll(oldKeys);
        return new ArrayList<>(keySet);
    }

    /**
     * Names of the provider sets in either config, new ones first, each kept once in first-seen
     * order. result.contains makes this quadratic in the number of sets. The old sets are appended
     * onto the list returned for the new config.
     */
    private List<String> collectAllProviderSetNames() {
        List<String> result = new ArrayList<>();
        List<ProviderSettingSet> newProviderSetSettings = this.newConfig.listProviderSettingSets();
        newProviderSetSettings.addAll(this.oldConfig.listProviderSettingSets());
        for (ProviderSettingSet providerSettingSet : newProviderSetSettings) {
            if (!result.contains(providerSettingSet.name)) {
                result.add(providerSettingSet.name);
            }
        }
        return result;
    }

    /**
     * Every component name found in either config.
     */
    private List<String> collectComponentNames(DiffEntity entity) {
        return unionKeys(entity, maps -> maps.componentSettings.keySet());
    }

    /**
     * One ModifyInfo per interface name in either config: YES when updated or added, otherwise NO.
     * Removed interfaces stay NO here and are reported through deleteInterfaces instead.
     * Interfaces never get Depend.
     */
    private static List<ModifyInfo> buildInterfaceModifyInfos(DiffEntity entity) {
        List<ModifyInfo> result = new ArrayList<>();

        List<String> changeInterfaceNames = collectUpdatedInterfaceNames(entity);
        List<String> addedInterfaceNames = diffInterfaceNames(entity, true);
        // collectUpdatedInterfaceNames returns a new list on each call, so appending to it affects
        // nothing else.
        changeInterfaceNames.addAll(addedInterfaceNames);

        for (String interfaceName : collectInterfaceNames(entity)) {
            ModifyInfo interfaceModifyInfo = new ModifyInfo();
            interfaceModifyInfo.name = interfaceName;
            interfaceModifyInfo.type = ModifyType.NO;
            if (changeInterfaceNames.contains(interfaceName)) {
                interfaceModifyInfo.type = ModifyType.YES;
            }
            result.add(interfaceModifyInfo);
        }
        return result;
    }

    /**
     * Same scheme for providers: YES for updated or added names, NO for unchanged or removed ones.
     */
    private List<ModifyInfo> buildProviderModifyInfos(DiffEntity entity) {
        List<ModifyInfo> result = new ArrayList<>();
        List<String> updatedProviderNames = collectUpdatedProviderNames(entity);
        List<String> addedProviderNames = diffProviderNames(entity, true);
        // The list from collectUpdatedProviderNames is a copy of the cached names, so appending
        // the added names leaves the cache unchanged.
        updatedProviderNames.addAll(addedProviderNames);

        Set<String> updinProvidersList = new HashSet<>(updatedProviderNames);

        for (String providerName : collectProviderNames(entity)) {
            ModifyInfo providerInfo = new ModifyInfo();
            providerInfo.name = providerName;
            providerInfo.type = ModifyType.NO;
            if (updinProvidersList.contains(providerName)) {
                providerInfo.type = ModifyType.YES;
            }
            result.add(providerInfo);
        }
        return result;
    }

    /**
     * Same scheme over provider set names, plus Depend: a set that is flagged yet equal in both
     * configs was flagged only because of its providers. An added set stays YES, because
     * isProviderSetUnchanged is false when the old config lacks it. When neither config has any
     * sets, the list is empty.
     */
    private List<ModifyInfo> buildProviderSetModifyInfos(DiffEntity entity) {
        List<ProviderSettingSet> oldProviderSets = this.oldConfig.listProviderSettingSets();
        List<ProviderSettingSet> newProviderSets = this.newConfig.listProviderSettingSets();
        if (CollectionUtils.isEmpty(oldProviderSets) && CollectionUtils.isEmpty(newProviderSets)) {
            return new ArrayList<>();
        }

        List<ModifyInfo> result = new ArrayList<>();

        List<String> updatedProviderSetNames = collectUpdatedProviderSetNames(entity);
        // getChangeProviderSetNames reads the configs directly and does not use the entity.
        List<String> addedProviderSetNames = getChangeProviderSetNames(true);
        updatedProviderSetNames.addAll(addedProviderSetNames);

        for (String providerSetName : collectAllProviderSetNames()) {
            ModifyInfo providerSetInfo = new ModifyInfo();
            providerSetInfo.name = providerSetName;
            providerSetInfo.type = ModifyType.NO;
            if (updatedProviderSetNames.contains(providerSetName)) {
                providerSetInfo.type = ModifyType.YES;
                if (isProviderSetUnchanged(providerSetName)) {
                    providerSetInfo.type = ModifyType.Depend;
                }
            }
            result.add(providerSetInfo);
        }
        return result;
    }

    /**
     * YES for updated or added components, lowered to Depend when the component itself is equal in
     * both configs and was flagged only through its providers or provider sets.
     * collectChangedInstanceNames rebuilds every listed interface for Depend components.
     */
    private List<ModifyInfo> buildComponentModifyInfos(DiffEntity entity) {
        List<ModifyInfo> result = new ArrayList<>();
        List<String> updatedComponentNames = collectUpdatedComponentNames(entity);
        List<String> addedComponentNames = diffComponentNames(entity, true);
        updatedComponentNames.addAll(addedComponentNames);

        Set<String> componentNameList = new HashSet<String>(updatedComponentNames);

        for (String componentName : collectComponentNames(entity)) {
            ModifyInfo componentInfo = new ModifyInfo();
            componentInfo.name = componentName;
            componentInfo.type = ModifyType.NO;
            if (componentNameList.contains(componentName)) {
                componentInfo.type = ModifyType.YES;
                if (isComponentUnchanged(componentName, entity)) {
                    componentInfo.type = ModifyType.Depend;
                }
            }
            result.add(componentInfo);
        }
        return result;
    }

    /**
     * One DiffEntity is shared by all builders here, so provider and provider set changes are
     * computed once and reused through its caches. The component and interface ModifyInfo lists
     * must exist before the two instance collectors run, because those collectors read them.
     */
    public ServiceBeansUpdateInfo getServiceBeansUpdateInfo() {
        ServiceBeansUpdateInfo result = new ServiceBeansUpdateInfo();

        DiffEntity entity = DiffEntity.fromConfigs(oldConfig, newConfig);
        List<ModifyInfo> interfaceInfos = buildInterfaceModifyInfos(entity);
        List<ModifyInfo> componentInfos = buildComponentModifyInfos(entity);
        List<ModifyInfo> providerInfos = buildProviderModifyInfos(entity);
        List<ModifyInfo> providerSetInfos = buildProviderSetModifyInfos(entity);

        // The HashSet merges an instance reached through both a changed component and a changed
        // interface, such as c1/i1 when both c1 and i1 changed.
        Set<String> instanceNames = new HashSet<>();
        instanceNames.addAll(collectChangedInstanceNames(componentInfos, entity));
        instanceNames.addAll(expandInterfaceInstanceNames(interfaceInfos, entity));

        // The removal lists are plain name subtractions and do not depend on the ModifyInfo lists
        // above.
        List<String> deletedInstanceNames = diffInstanceNames(entity, false);
        List<String> deletedInterfaceNames = diffInterfaceNames(entity, false);
        List<String> deletedComponentNames = diffComponentNames(entity, false);
        List<String> deletedProviderNames = diffProviderNames(entity, false);
        List<String> deletedProviderSetNames = getChangeProviderSetNames(false);

        result.deleteInstances = deletedInstanceNames.toArray(new String[deletedInstanceNames.size()]);
        result.deleteInterfaces = deletedInterfaceNames.toArray(new String[deletedInterfaceNames.size()]);
        result.deleteComponents = deletedComponentNames.toArray(new String[deletedComponentNames.size()]);
        result.deleteProviders = deletedProviderNames.toArray(new String[deletedProviderNames.size()]);
        result.deleteProviderSets = deletedProviderSetNames.toArray(new String[deletedProviderSetNames.size()]);
        //实例改变、删除、添加后服务实例集合
        result.instanceNames = instanceNames.toArray(new String[instanceNames.size()]);
        result.interfaceInfo = interfaceInfos.toArray(new ModifyInfo[interfaceInfos.size()]);
        result.providerInfo = providerInfos.toArray(new ModifyInfo[providerInfos.size()]);
        result.providerSetInfo = providerSetInfos.toArray(new ModifyInfo[providerSetInfos.size()]);
        result.componentInfo = componentInfos.toArray(new ModifyInfo[componentInfos.size()]);
        return result;
    }

    /**
     * Maps each changed interface to instances of the new config's components that list it. A
     * reverse index from interface name to component names is built first, then each YES interface
     * emits 'component/interface' for every component that lists it. Component sets are not part
     * of this index. Example: c1 listing 'i1,i2' and c2 listing 'i2', with only i2 marked YES,
     * give c1/i2 and c2/i2.
     */
    private Collection<? extends String> expandInterfaceInstanceNames(List<ModifyInfo> interfaceInfo, DiffEntity entity) {
        List<String> instances = new LinkedList<>();
        if (interfaceInfo == null)
            return instances;
        Collection<ComponentSetting> components = entity.newMaps.componentSettings.values();
        Map<String, List<String>> interfaceMap = new HashMap<>();
        for (ComponentSetting component : components) {
            // Components without a name or an interface list are left out of the index.
            if (component.interfaceNames == null || component.name == null)
                continue;
            String[] infs = StringUtils.split(component.interfaceNames, ',');
            for (String inf : infs) {
                List<String> componentNames = interfaceMap.get(inf);
                if (componentNames == null) {
                    componentNames = new LinkedList<>();
                    interfaceMap.put(inf, componentNames);
                }
                componentNames.add(component.name);
            }

        }
        for (ModifyInfo info : interfaceInfo) {
            // Only YES is checked, because interface ModifyInfos are built as YES or NO.
            if (info.type.equals(ModifyType.YES)) {
                List<String> cpms = interfaceMap.get(info.name);
                if (cpms == null)
                    continue;
                for (String cpm : cpms) {
                    instances.add(cpm + '/' + info.name);
                }
            }
        }
        return instances;
    }

    /**
     * Turns each component marked YES or Depend into the 'component/interface' names that must be
     * rebuilt; NO components produce nothing.
     */
    private Collection<String> collectChangedInstanceNames(List<ModifyInfo> componentInfo, DiffEntity entity) {
        Set<String> instances = new HashSet<>();
        for (ModifyInfo info : componentInfo) {
            if (info.type.equals(ModifyType.NO))
                continue;

            ComponentSetting newComponentSetting = entity.newMaps.componentSettings.get(info.name);
            String newInterfaces = newComponentSetting.interfaceNames;

            ComponentSetting oldComponentSetting = entity.oldMaps.componentSettings.get(info.name);
            String[] interfaces = null;
            // Only YES and Depend names reach this point, and those are always updated or added
            // names, so newComponentSetting is never null. A Depend component, an added one
            // (oldComponentSetting null) or one whose other fields changed rebuilds every interface
            // it lists. Otherwise only the interfaces that were added, removed or moved in or out of
            // the disabled list are rebuilt.
            if (info.type.equals(ModifyType.Depend) || !isEqualIgnoringInterfaces(newComponentSetting, oldComponentSetting)) {
                // A new setting without an interface list still marks the component but adds no
                // instance names.
                if (newInterfaces == null) {
                    interfaces = new String[0];
                } else {
                    interfaces = StringUtils.split(newInterfaces, ',');
                }
            } else {
                // Example: component x whose only change is interfaces 'a,b' becoming 'b,c'
                // rebuilds x/a and x/c, not x/b.
                interfaces = diffInterfaceArray(oldComponentSetting, newComponentSetting);
            }

            for (String infName : interfaces) {
                instances.add(info.name + '/' + infName);
            }
        }
        return instances;
    }

    /**
     * Collects the names that differ between the two settings in either the interface list or the
     * disabled list; a null list counts as empty. Example: old interfaces 'a,b' with no disabled
     * list, and new interfaces 'b,c' with disabled 'b', give {a, c} from the first pair and {b}
     * from the second, so a, b and c in unspecified order.
     */
    private String[] diffInterfaceArray(ComponentSetting oldEntity, ComponentSetting newEntity) {
        Set<String> infNames = new HashSet<>();
        HashSet<String> newInterfaces = newEntity.interfaceNames == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(StringUtils.split(newEntity.interfaceNames, ',')));
        HashSet<String> newDisabledInterfaces = newEntity.disabledInterfaceNames == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(StringUtils.split(newEntity.disabledInterfaceNames, ',')));
        HashSet<String> oldInterfaces = oldEntity.interfaceNames == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(StringUtils.split(oldEntity.interfaceNames, ',')));
        HashSet<String> oldDisabledInterfaces = oldEntity.disabledInterfaceNames == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(StringUtils.split(oldEntity.disabledInterfaceNames, ',')));

        infNames.addAll(symmetricDifference(newInterfaces, oldInterfaces));
        infNames.addAll(symmetricDifference(newDisabledInterfaces, oldDisabledInterfaces));

        return infNames.toArray(new String[infNames.size()]);
    }

    /**
     * Elements found in exactly one of the two sets, A-only ones first, then B-only ones. Neither
     * argument is modified, because each side works on a copy.
     */
    private List<String> symmetricDifference(Set<String> setA, Set<String> setB) {
        List<String> result = new LinkedList<>();
        Set<String> tmp = new HashSet<String>(setA);
        tmp.removeAll(setB);
        result.addAll(tmp);
        tmp = new HashSet<String>(setB);
        tmp.removeAll(setA);
        result.addAll(tmp);
        return result;
    }

    /**
     * Compares two settings with equals while their interface and disabled-interface lists are set
     * to null, then restores all four fields in finally, even if equals throws. Both objects are
     * the live settings held by the configs, so nothing else may read them while this runs. A null
     * b, as for an added component, is never equal.
     */
    private boolean isEqualIgnoringInterfaces(ComponentSetting a, ComponentSetting b) {
        if (b == null) {
            return false;
        }
        String aBakInterfaces = a.interfaceNames;
        String bBakInterfaces = b.interfaceNames;
        String aBakDisableInterfaces = a.disabledInterfaceNames;
        String bBakDisableInterfaces = b.disabledInterfaceNames;
        try {
            a.interfaceNames = null;
            a.disabledInterfaceNames = null;
            b.interfaceNames = null;
            b.disabledInterfaceNames = null;
            return a.equals(b);
        } finally {
            a.interfaceNames = aBakInterfaces;
            a.disabledInterfaceNames = aBakDisableInterfaces;
            b.interfaceNames = bBakInterfaces;
            b.disabledInterfaceNames = bBakDisableInterfaces;
        }
    }

    /**
     * 判断是否需要操作服务bean
     */
    public boolean needSynchronize() {
        // Builds the full update info and returns true as soon as any ModifyInfo is YES or Depend,
        // or any delete list or the instance list is non-empty. Every check returns true, so their
        // order only decides which one answers first.
        ServiceBeansUpdateInfo info = getServiceBeansUpdateInfo();
        if (hasChange(info.componentInfo)) {
            return true;
        }
        //通过修改指定interface改变实例
        if (hasChange(info.interfaceInfo)) {
            return true;
        }
        if (hasChange(info.providerInfo)) {
            return true;
        }
        if (hasChange(info.providerSetInfo)) {
            return true;
        }
        if (info.deleteComponents != null && info.deleteComponents.length != 0) {
            return true;
        }
        if (info.deleteInstances != null && info.deleteInstances.length != 0) {
            return true;
        }
        if (info.deleteInterfaces != null && info.deleteInterfaces.length != 0) {
            return true;
        }
        if (info.deleteProviders != null && info.deleteProviders.length != 0) {
            return true;
        }
        if (info.deleteProviderSets != null && info.deleteProviderSets.length != 0) {
            return true;
        }
        if (info.instanceNames != null && info.instanceNames.length != 0) {
            return true;
        }
        return false;
    }

    /**
     * Anything other than NO counts, so Depend also requires synchronization; a null array means
     * no change.
     */
    private boolean hasChange(ServiceBeansUpdateInfo.ModifyInfo[] infos) {
        if (infos != null) {
            for (ServiceBeansUpdateInfo.ModifyInfo info : infos) {
                if (!ModifyType.NO.equals(info.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the keys whose values differ between the two maps, plus the keys found only in
     * updatedProperties. For a key in both maps with different values, the stored value is the one
     * from oldProperties; a key found only in updatedProperties keeps its new value. Example: old
     * {a=1, b=2} and updated {a=1, b=3, c=4} give {b=2, c=4}.
     */
    public static Map<String, String> getUpdatedProperties(final Map<String, String> oldProperties,
                                                           final Map<String, String> updatedProperties) {
        final HashMap<String, String> result = new HashMap<>();
        IterableUtil.iterate(oldProperties.entrySet(), new IterableUtil.Visitor<Entry<String, String>>() {

            @Override
            public boolean visit(Entry<String, String> element) {
                // A key missing from updatedProperties is compared as a null value through
                // NullSupportStringComparator.
                int compareResult = NullSupportStringComparator.doCompare(updatedProperties.get(element.getKey()), element.getValue());
                if (compareResult != 0) {
                    result.put(element.getKey(), element.getValue());
                }
                return false;
            }
        });

        IterableUtil.iterate(updatedProperties.entrySet(), new IterableUtil.Visitor<Entry<String, String>>() {

            @Override
            public boolean visit(Entry<String, String> element) {
                // Uses containsKey rather than a value lookup, so a key mapped to null in
                // oldProperties still counts as present.
                if (!oldProperties.containsKey(element.getKey())) {
                    result.put(element.getKey(), element.getValue());
                }
                return false;
            }
        });

        return result;
    }

    /**
     * Name-indexed snapshot of one config's interface, component and provider settings. The set
     * types are not indexed and are read from the configs directly.
     */
    private static class ObjectMaps {
        private Map<String, InterfaceSetting> interfaceSettings;
        private Map<String, ComponentSetting> componentSettings;
        private Map<String, ProviderSetting> providerSettings;

        private static ObjectMaps buildFromConfig(Config config) {
            ObjectMaps objectMaps = new ObjectMaps();
            objectMaps.interfaceSettings = indexByName(config.listInterfaceSettings());
            objectMaps.componentSettings = indexByName(config.listComponentSettings());
            objectMaps.providerSettings = indexByName(config.listProviderSettings());
            return objectMaps;
        }

        /**
         * A null list gives an empty map, and when two elements share a name the later one
         * replaces the earlier. The result is wrapped as unmodifiable, so the snapshot cannot be
         * edited through it.
         */
        private static <T extends Named> Map<String, T> indexByName(List<T> elements) {
            if (elements == null) {
                return Collections.emptyMap();
            }

            Map<String, T> map = new HashMap<>();
            elements.forEach(e -> map.put(e.name, e));
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * Pairs the old and new snapshots with two caches that start null and are filled by
     * collectUpdatedProviderNames and collectUpdatedProviderSetNames. A cache lives only as long
     * as its entity, and each public query creates a new one, so reuse happens only within a
     * single query, most of all in getServiceBeansUpdateInfo.
     */
    private static class DiffEntity {
        ObjectMaps oldMaps;
        ObjectMaps newMaps;
        Collection<String> updatedProviderNames;
        Collection<String> updatedProviderSetNames;

        /**
         * The name maps are built now, so settings added to or removed from either config
         * afterwards are not reflected in this entity.
         */
        private static DiffEntity fromConfigs(Config oldConfig, Config newConfig) {
            DiffEntity entity = new DiffEntity();
            entity.oldMaps = ObjectMaps.buildFromConfig(oldConfig);
            entity.newMaps = ObjectMaps.buildFromConfig(newConfig);
            return entity;
        }
    }
}
