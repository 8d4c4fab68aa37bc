/*
 * Keeps instance records indexed four ways: by id, by name, by component or component set then
 * interface, and by interface then component or component set. Records come either from an XML
 * file read through InstanceInfoReader or from component and component-set settings, which give
 * one record per listed interface. Both routes end in indexInstance, which updates all the maps
 * together, and a later record replaces an earlier one under the same key. The copy constructor
 * duplicates the maps one level deep, so the inner maps can change on their own while the
 * InstanceInfo objects stay shared.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.util.IterableUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Deprecated
public class InstanceInfoManager {
    /**
     * Holds only instances with a non-null id.
     */
    private Map<String, InstanceInfo> byId = new HashMap<String, InstanceInfo>();
    /**
     * Every indexed instance lands here, and it is the source for getAllInstanceInfo.
     */
    private Map<String, InstanceInfo> byName = new HashMap<String, InstanceInfo>();
    /**
     * Component or component-set name, then interface name, to instance.
     */
    private Map<String, Map<String, InstanceInfo>> byComponent = new HashMap<String, Map<String, InstanceInfo>>();
    /**
     * Interface name, then component or component-set name, to instance.
     */
    private Map<String, Map<String, InstanceInfo>> byInterface = new HashMap<String, Map<String, InstanceInfo>>();


    public InstanceInfoManager() {
    }

    public InstanceInfoManager(InstanceInfoManager copy) {
        // The id and name maps are copied shallowly; the nested maps below get their own HashMap
        // copies.
        byId.putAll(copy.byId);
        byName.putAll(copy.byName);
        IterableUtil.iterate(copy.byComponent.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Map<String, InstanceInfo>>>() {
            @Override
            public boolean visit(Map.Entry<String, Map<String, InstanceInfo>> element) {
                // A fresh inner map means adding to this copy never changes the source manager's
                // inner maps.
                HashMap<String, InstanceInfo> componentInstances = new HashMap<String, InstanceInfo>(element.getValue());
                InstanceInfoManager.this.byComponent.put(element.getKey(), componentInstances);
                return false;
            }
        });
        IterableUtil.iterate(copy.byInterface.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Map<String, InstanceInfo>>>() {
            @Override
            public boolean visit(Map.Entry<String, Map<String, InstanceInfo>> element) {
                HashMap<String, InstanceInfo> interfaceInstances = new HashMap<String, InstanceInfo>(element.getValue());
                InstanceInfoManager.this.byInterface.put(element.getKey(), interfaceInstances);
                return false;
            }
        });
    }


    /**
     * All four maps are cleared together so no index keeps entries the others have lost.
     */
    public void clear() {
        byId.clear();
        byName.clear();
        byComponent.clear();
        byInterface.clear();
    }


    /**
     * Each instance is indexed in list order, so a later duplicate key wins.
     */
    public void addAll(List<InstanceInfo> instances) {
        IterableUtil.iterate(instances, new IterableUtil.Visitor<InstanceInfo>() {
            @Override
            public boolean visit(InstanceInfo element) {
                indexInstance(element);
                return false;
            }
        });
    }

    /**
     * For example, a blank componentName with componentSetName "s" and interface "i" is stored
     * under byComponent "s"/"i" and byInterface "i"/"s".
     */
    private void indexInstance(InstanceInfo instance) {
        if (instance.id != null) {
            byId.put(instance.id, instance);
        }
        byName.put(instance.name, instance);

        // A non-blank component name takes precedence over the component-set name.
        String componentName = StringUtils.isNotBlank(instance.componentName) ? instance.componentName : instance.componentSetName;
        if (StringUtils.isNotBlank(componentName)) {
            Map<String, InstanceInfo> component2Instance = byComponent.get(componentName);
            if (component2Instance == null) {
                component2Instance = new HashMap<String, InstanceInfo>();
                byComponent.put(componentName, component2Instance);
            }
            component2Instance.put(instance.interfaceName, instance);
        }

        // The inner map for the interface is created even when no component name exists, in which
        // case it may stay empty.
        Map<String, InstanceInfo> interface2Instance = byInterface.get(instance.interfaceName);
        if (interface2Instance == null) {
            interface2Instance = new HashMap<String, InstanceInfo>();
            byInterface.put(instance.interfaceName, interface2Instance);
        }

        if (StringUtils.isNotBlank(componentName)) {
            interface2Instance.put(componentName, instance);
        }
    }


    public Map<String, InstanceInfo> getByIDs(String... ids) {
        return null;
    }


    public Map<String, InstanceInfo> getByNames(String... names) {
        return null;
    }


    /**
     * Builds name-keyed maps of the given settings so the reader can check references; a later
     * setting with the same name replaces an earlier one.
     */
    public void addFromFile(File file, List<ComponentSetting> components, List<ComponentSettingSet> componentSets, List<InterfaceSetting> interfaces) {
        Map<String, InterfaceSetting> interfaceMap = new HashMap<String, InterfaceSetting>();
        IterableUtil.iterate(interfaces, new IterableUtil.Visitor<InterfaceSetting>() {
            @Override
            public boolean visit(InterfaceSetting element) {
                interfaceMap.put(element.name, element);
                return false;
            }
        });
        Map<String, ComponentSetting> componentMap = new HashMap<String, ComponentSetting>();
        IterableUtil.iterate(components, new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting element) {
                componentMap.put(element.name, element);
                return false;
            }
        });
        Map<String, ComponentSettingSet> componentSetMap = new HashMap<String, ComponentSettingSet>();
        IterableUtil.iterate(componentSets, new IterableUtil.Visitor<ComponentSettingSet>() {
            @Override
            public boolean visit(ComponentSettingSet element) {
                componentSetMap.put(element.name, element);
                return false;
            }
        });
        // Only instances whose interface and component or set are known come back, and they are
        // then indexed.
        List<InstanceInfo> instanceInfos = InstanceInfoReader.read(file, interfaceMap, componentMap, componentSetMap);
        addAll(instanceInfos);
    }


    /**
     * Returns a new list in HashMap order, so callers may change it without affecting the manager.
     */
    public List<InstanceInfo> getAllInstanceInfo() {
        return new LinkedList<InstanceInfo>(byName.values());
    }


    /**
     * Adds one instance for each component or set and each comma-separated interface, unless one
     * with the name "component/interface" already exists, so file-defined instances are kept;
     * components run before sets, so a set sharing a component's name gets no duplicate.
     */
    void addInstancesFromSettings(List<ComponentSetting> componentSettings, List<ComponentSettingSet> componentSetSettings, List<InterfaceSetting> interfaceSettings) {
        IterableUtil.iterate(componentSettings, new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting element) {
                // StringUtils.split drops empty tokens, so "map,,data" yields "map" and "data".
                for (String interfaceName : StringUtils.split(element.interfaceNames, ',')) {
                    String name = element.name + "/" + interfaceName;
                    if (!byName.containsKey(name)) {
                        addInstanceByComponent(element, interfaceName);
                    }
                }
                return false;
            }
        });
        IterableUtil.iterate(componentSetSettings, new IterableUtil.Visitor<ComponentSettingSet>() {
            @Override
            public boolean visit(ComponentSettingSet element) {
                for (String interfaceName : StringUtils.split(element.interfaceNames, ',')) {
                    String name = element.name + "/" + interfaceName;
                    if (!byName.containsKey(name)) {
                        addInstanceByComponentSet(element, interfaceName);
                    }
                }
                return false;
            }
        });
    }


    /**
     * Builds an enabled instance with no id, so it never enters byId; it is disabled only when the
     * interface name exactly matches an entry in disabledInterfaceNames.
     */
    protected void addInstanceByComponentSet(ComponentSettingSet setting, String interfaceName) {
        InstanceInfo instance = new InstanceInfo();
        instance.componentSetName = setting.name;
        instance.interfaceName = interfaceName;
        instance.enabled = true;
        if (setting.disabledInterfaceNames != null && Arrays.asList(StringUtils.split(setting.disabledInterfaceNames, ',')).contains(interfaceName)) {
            instance.enabled = false;
        }
        // A default AuthorizeSetting is created per instance rather than shared.
        instance.authorizeSetting = new AuthorizeSetting();
        instance.name = setting.name + "/" + interfaceName;
        indexInstance(instance);
    }


    /**
     * Same as the component-set variant, but it also records the component type.
     */
    protected void addInstanceByComponent(ComponentSetting setting, String interfaceName) {
        InstanceInfo instance = new InstanceInfo();
        instance.componentName = setting.name;
        instance.interfaceName = interfaceName;
        instance.enabled = true;
        instance.componentType = setting.type;
        if (setting.disabledInterfaceNames != null && Arrays.asList(StringUtils.split(setting.disabledInterfaceNames, ',')).contains(interfaceName)) {
            instance.enabled = false;
        }
        instance.authorizeSetting = new AuthorizeSetting();
        instance.name = setting.name + "/" + interfaceName;
        indexInstance(instance);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InstanceInfoManager instanceInfoManager = (InstanceInfoManager) o;

        // Two managers are equal when all four indexes are equal, which keeps equals consistent
        // with hashCode.
        return new EqualsBuilder()
                .append(byId, instanceInfoManager.byId)
                .append(byName, instanceInfoManager.byName)
                .append(byComponent, instanceInfoManager.byComponent)
                .append(byInterface, instanceInfoManager.byInterface)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four maps that equals compares.
        return new HashCodeBuilder(17, 37)
                .append(byId)
                .append(byName)
                .append(byComponent)
                .append(byInterface)
                .toHashCode();
    }

}
