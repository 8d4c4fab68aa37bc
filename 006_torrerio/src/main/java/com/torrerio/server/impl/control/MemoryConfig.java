/*
 * Holds an in-memory copy of five kinds of named settings behind the Config interface: components,
 * component sets, providers, provider sets and interfaces, plus a string property map. Each kind
 * is kept twice, as an ordered list and as a ConcurrentHashMap from name to setting that serves
 * lookups, adds, removals, updates and renames. Bulk setters and clear methods replace the list
 * and rebuild the map at once. Single-item changes touch only the map and raise a per-kind changed
 * flag, and the next list call for that kind rebuilds the list from the map's values. The
 * remaining Config members hold no data: each either throws UnsupportedOperationException or
 * returns null.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.common.UpdateComponentSettingUtils;
import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthMeta;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.impl.InstanceInfoManager;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * iServer_Manager配置文件的内存映射
 */
public class MemoryConfig implements Config {

    /**
     * Ordered list returned by listComponentSettings. It may lag behind componentsByName until
     * componentsChanged triggers a rebuild. The other four lists follow the same rule with their
     * own map and flag.
     */
    private List<ComponentSetting> components = new ArrayList<ComponentSetting>();
    private List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
    private List<ComponentSettingSet> componentSets = new ArrayList<ComponentSettingSet>();
    private List<ProviderSetting> providers = new ArrayList<ProviderSetting>();
    private List<InterfaceSetting> interfaces = new ArrayList<InterfaceSetting>();
    /**
     * Name index used by lookups and single-item edits; once any add, remove or update has run,
     * the list is rebuilt from this map. A ConcurrentHashMap rejects null keys and values, so a
     * setting with a null name makes indexing or adding throw NullPointerException.
     */
    private Map<String, ComponentSetting> componentsByName = new ConcurrentHashMap<String, ComponentSetting>();
    private Map<String, ProviderSettingSet> providerSetsByName = new ConcurrentHashMap<String, ProviderSettingSet>();
    private Map<String, ComponentSettingSet> componentSetsByName = new ConcurrentHashMap<String, ComponentSettingSet>();
    private Map<String, ProviderSetting> providersByName = new ConcurrentHashMap<String, ProviderSetting>();
    private Map<String, InterfaceSetting> interfacesByName = new ConcurrentHashMap<String, InterfaceSetting>();
    /**
     * Set by the add, remove and update methods, and read and reset by the matching list method.
     * Bulk setters and clear methods leave these flags unchanged. If a flag is still true, the
     * next list call rebuilds from the freshly indexed map, giving the same settings, possibly in
     * another order and with duplicate names collapsed.
     */
    private boolean componentsChanged;
    private boolean providerSetsChanged;
    private boolean componentSetsChanged;
    private boolean providersChanged;
    private boolean interfacesChanged;
    /**
     * Free-form string properties, reached only through setProperties and the copy returned by
     * getProperties.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Keeps the five setting lists returned by the given config and indexes each one by name. The
     * changed flags start false, so list calls return those same list objects. A null config
     * leaves every list and map empty.
     */
    public MemoryConfig(Config config) {
        if (null != config) {
            this.components = config.listComponentSettings();
            indexByName(components, componentsByName);
            this.providerSets = config.listProviderSettingSets();
            indexByName(providerSets, providerSetsByName);
            this.componentSets = config.listComponentSettingSets();
            indexByName(componentSets, componentSetsByName);
            this.providers = config.listProviderSettings();
            indexByName(providers, providersByName);
            this.interfaces = config.listInterfaceSettings();
            indexByName(interfaces, interfacesByName);
        }
    }

    /**
     * Puts each item under its name. When two items share a name, the later one wins in the map
     * while the list still holds both. Example: list [a, b named x, c named x] indexes to {a,
     * x→c}. The cast back to T only restores the type lost by iterating as Named.
     */
    private static <T extends Named> void indexByName(List<T> list, Map<String, T> map) {
        for (Named item : list) {
            map.put(item.name, (T) item);
        }
    }

    /**
     * Cluster, host, security, storage, scheduling and queue settings are not held here. These
     * members throw UnsupportedOperationException, so such requests must not be routed to this
     * config.
     */
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MetaInfo getConfigMetaInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<HostInfo> getHostInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addListener(ConfigListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void refurbish() throws InvalidConfigException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null instead of a duplicate, so a caller that copies a Config must check the result.
     */
    @Override
    public Config copy() {
        return null;
    }

    @Override
    public List<ReporterSetting> getRepoterSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClusterSetting getClusterSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClusterControllableSetting getClusterControllableSetting() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a fresh HashMap, so changes the caller makes do not reach the stored properties.
     */
    @Override
    public Map<String, String> getProperties() {
        return new HashMap<String, String>(this.properties);
    }

    public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SecuritySetting getSecuritySetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MobileAccessInfo getMobileAccessInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<StorageSetting> getStorageSettings() {
        throw new UnsupportedOperationException();
    }

    public StorageSetting getStorageSetting(String storageID) {
        throw new UnsupportedOperationException();
    }

    public HarLogConfig getHarLogConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public QueryFilterConfig getQueryFilterConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigWriter getWriter() {
        throw new UnsupportedOperationException();
    }

    public InstanceInfoManager getInstanceInfoManager() {
        throw new UnsupportedOperationException();
    }

    public ScheduledRestartSetting getScheduledRestartSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ScheduledBackupSetting getScheduledBackupSetting() {
        throw new UnsupportedOperationException();
    }

    public void export(File exportDir) throws IOException {
        throw new UnsupportedOperationException();
    }

    public MessageQueueConfig getMessageQueueConfig() {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the given list object itself and rebuilds the index from it. Later edits to the
     * passed list therefore change what list calls return, but not the map. The four setters below
     * follow the same steps.
     */
    public void setComponents(List<ComponentSetting> components) {
        this.components = components;
        componentsByName.clear();
        indexByName(this.components, componentsByName);
    }

    public void setProviderSets(List<ProviderSettingSet> providerSets) {
        this.providerSets = providerSets;
        providerSetsByName.clear();
        indexByName(this.providerSets, providerSetsByName);
    }

    public void setComponentSets(List<ComponentSettingSet> componentSets) {
        this.componentSets = componentSets;
        componentSetsByName.clear();
        indexByName(this.componentSets, componentSetsByName);
    }

    public void setProviders(List<ProviderSetting> providers) {
        this.providers = providers;
        providersByName.clear();
        indexByName(this.providers, providersByName);
    }

    public void setInterfaces(List<InterfaceSetting> interfaces) {
        this.interfaces = interfaces;
        interfacesByName.clear();
        indexByName(this.interfaces, interfacesByName);
    }

    /**
     * Looks up the exact name and returns null when it is absent. Because the map is a
     * ConcurrentHashMap, a null name throws NullPointerException from containsKey. The other
     * single-setting getters below behave the same way.
     */
    @Override
    public ComponentSetting getComponentSetting(String name) {
        ComponentSetting setting = null;
        if (componentsByName.containsKey(name)) {
            setting = componentsByName.get(name);
        }
        return setting;
    }

    /**
     * Resolves a component set by name and copies its settings into a new list, so the caller may
     * change the result freely. Returns null when no set has that name, unlike
     * getProviderSettings, which returns an empty list.
     */
    @Override
    public List<ComponentSetting> getComponentSettings(String name) {
        List<ComponentSetting> setting = null;
        if (componentSetsByName.containsKey(name)) {
            ComponentSettingSet set = componentSetsByName.get(name);
            setting = new ArrayList<ComponentSetting>();
            setting.addAll(set.settings);
        }
        return setting;
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String name) {
        ComponentSettingSet set = null;
        if (componentSetsByName.containsKey(name)) {
            set = componentSetsByName.get(name);
        }
        return set;
    }

    @Override
    public InterfaceSetting getInterfaceSetting(String name) {
        InterfaceSetting setting = null;
        if (interfacesByName.containsKey(name)) {
            setting = interfacesByName.get(name);
        }
        return setting;
    }

    @Override
    public ProviderSetting getProviderSetting(String name) {
        ProviderSetting setting = null;
        if (providersByName.containsKey(name)) {
            setting = providersByName.get(name);
        }
        return setting;
    }

    /**
     * Always returns a new list. It is empty when the set is missing or its settings are null;
     * otherwise it holds the set's settings in their stored order.
     */
    @Override
    public List<ProviderSetting> getProviderSettings(String setName) {
        List<ProviderSetting> setting = new ArrayList<ProviderSetting>();
        ProviderSettingSet set = getProviderSettingSet(setName);
        if (set != null && set.settings != null) {
            setting.addAll(set.settings);
        }
        return setting;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String name) {
        ProviderSettingSet set = null;
        if (providerSetsByName.containsKey(name)) {
            set = providerSetsByName.get(name);
        }
        return set;
    }

    /**
     * Rebuilds the list from the map only when an add, remove or update has happened since the
     * last call. It then returns the stored list itself rather than a copy. After a rebuild the
     * order follows the map's iteration order, not the earlier list order. Example: with list [a,
     * b], addComponentSetting(c) sets the flag, and the next call returns a new list holding a, b
     * and c in map order.
     */
    @Override
    public List<ComponentSetting> listComponentSettings() {
        if (componentsChanged) {
            Collection<ComponentSetting> values = componentsByName.values();
            components = new ArrayList<>(values);
            componentsChanged = false;
        }
        return components;
    }

    /**
     * Same lazy rebuild as listComponentSettings; the raw Collection lets the map values be copied
     * without generic checks. The three list methods below repeat this pattern for their own kind.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        if (componentSetsChanged) {
            Collection values = componentSetsByName.values();
            componentSets = new ArrayList<>(values);
            componentSetsChanged = false;
        }
        return componentSets;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        if (interfacesChanged) {
            Collection values = interfacesByName.values();
            interfaces = new ArrayList<>(values);
            interfacesChanged = false;
        }
        return interfaces;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<ProviderSetting> listProviderSettings() {
        if (providersChanged) {
            Collection values = providersByName.values();
            providers = new ArrayList<>(values);
            providersChanged = false;
        }
        return providers;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        if (providerSetsChanged) {
            Collection values = providerSetsByName.values();
            providerSets = new ArrayList<>(values);
            providerSetsChanged = false;
        }
        return providerSets;
    }

    /**
     * Adds to the map only; the list is rebuilt on the next listProviderSettings call. A setting
     * whose name is already present replaces the earlier one.
     */
    public void addProviderSetting(ProviderSetting setting) {
        providersByName.put(setting.name, setting);
        providersChanged = true;
    }

    public void addComponentSetting(ComponentSetting componentSetting) {
        componentsByName.put(componentSetting.name, componentSetting);
        componentsChanged = true;
    }

    /**
     * Removing an absent name still sets the flag, which only causes one extra rebuild of the
     * list. The other remove methods behave alike.
     */
    public void removeProviderSetting(String name) {
        providersByName.remove(name);
        providersChanged = true;
    }

    public void removeInterfaceSetting(String name) {
        interfacesByName.remove(name);
        this.interfacesChanged = true;
    }

    public void removeProviderSettingSet(String name) {
        providerSetsByName.remove(name);
        providerSetsChanged = true;
    }

    public void removeComponentSettingSet(String name) {
        componentSetsByName.remove(name);
        componentSetsChanged = true;
    }

    public void removeComponentSetting(String name) {
        componentsByName.remove(name);
        componentsChanged = true;
    }

    public void addInterfaceSetting(InterfaceSetting setting) {
        interfacesByName.put(setting.name, setting);
        this.interfacesChanged = true;
    }

    /**
     * Replaces the entry stored under the old name with the new setting under its own name, which
     * lets a setting be renamed. Example: updateComponentSetting("a", s) where s.name is "b"
     * leaves "b"→s and no "a". If the old name is absent, nothing happens and the setting is not
     * added. If the new name already belongs to another entry, that entry is overwritten.
     */
    public void updateComponentSetting(String name, ComponentSetting setting) {
        if (componentsByName.containsKey(name)) {
            componentsByName.remove(name);
            componentsByName.put(setting.name, setting);
            componentsChanged = true;
        }
    }

    /**
     * 根据旧服务名，和更新后的服务配置对象中相应的服务配置进行替换操作
     *
     * @param name
     * @param interfaceSetting
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateInterfaceSetting(String name, InterfaceSetting interfaceSetting) {
        // The interface is swapped first, so any lookup the utility calls make through this config
        // already sees the replacement. The swap follows the same rename rule as
        // updateComponentSetting.
        if (interfacesByName.containsKey(name)) {
            interfacesByName.remove(name);
            interfacesByName.put(interfaceSetting.name, interfaceSetting);
            this.interfacesChanged = true;
        }
        // The component settings and component sets returned by the utility methods are stored
        // back by each one's own name, so only entries already present under that name are
        // replaced. These calls run even when the old interface name was not found. The double
        // cast treats each returned list's elements as the target type without checks.
        for (ComponentSetting componentSetting : (List<ComponentSetting>) (List) UpdateComponentSettingUtils.updateComponentSettingByInterfaceSetting(this, name, interfaceSetting)) {
            updateComponentSetting(componentSetting.name, componentSetting);
        }
        for (ComponentSettingSet componentSettingSet : (List<ComponentSettingSet>) (List) UpdateComponentSettingUtils.updateComponentSettingSetByInterfaceSetting(this, name, interfaceSetting)) {
            updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
        }

    }

    /**
     * Same replace-and-rename rule as updateComponentSetting, applied to providers; an absent old
     * name is ignored.
     */
    public void updateProviderSetting(String name, ProviderSetting newProviderSetting) {
        if (providersByName.containsKey(name)) {
            providersByName.remove(name);
            providersByName.put(newProviderSetting.name, newProviderSetting);
            providersChanged = true;
        }
    }

    /**
     * Same replace-and-rename rule, applied to provider sets; nothing is added when the old name
     * is missing.
     */
    public void updateProviderSetingSet(String name, ProviderSettingSet providerSettingSet) {
        if (providerSetsByName.containsKey(name)) {
            providerSetsByName.remove(name);
            providerSetsByName.put(providerSettingSet.name, providerSettingSet);
            providerSetsChanged = true;
        }
    }

    public void updateComponentSettingSet(String name, ComponentSettingSet componentSettingSet) {
        if (componentSetsByName.containsKey(name)) {
            componentSetsByName.remove(name);
            componentSetsByName.put(componentSettingSet.name, componentSettingSet);
            componentSetsChanged = true;
        }
    }

    /**
     * Adds or replaces by name. Like the other add methods, it only marks the list for rebuild.
     */
    public void addProviderSettingSet(ProviderSettingSet settingSet) {
        providerSetsByName.put(settingSet.name, settingSet);
        providerSetsChanged = true;
    }

    public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        componentSetsByName.put(componentSettingSet.name, componentSettingSet);
        componentSetsChanged = true;
    }

    /**
     * 按条件遍历集合中的对象， 将符合要求的对象放入一个新的集合返回， 不会修改原始集合
     *
     */
    public List<ComponentSetting> listComponentSettings(ElementFilter<ComponentSetting> filter) {
        // Calls the no-argument list method first, so pending adds or removals are applied before
        // filtering.
        return filter(listComponentSettings(), filter);
    }

    /**
     * 遍历集合中的对象，将符合要求的对象放入一个新的集合返回，不会修改原始集合
     *
     */
    public List<ProviderSetting> listProviderSettings(ElementFilter<ProviderSetting> filter) {
        return filter(listProviderSettings(), filter);
    }

    /**
     * 遍历集合中的对象，将符合要求的对象放入一个新的集合返回，不会修改原始集合
     *
     */
    public List<ProviderSettingSet> listProviderSettingSets(ElementFilter<ProviderSettingSet> filter) {
        return filter(listProviderSettingSets(), filter);
    }

    /**
     * Copies accepted elements into a new LinkedList in list order, leaving the source untouched.
     * An empty list gives an empty result without calling the filter. Example: [a, b, c] with a
     * filter accepting only b returns [b].
     */
    private <T> List<T> filter(List<T> list, ElementFilter<T> filter) {
        List<T> result = new LinkedList<T>();
        for (T element : list) {
            if (filter.accept(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * 设置属性前先清楚之前的属性
     */
    public void setProperties(Map<String, String> properties) {
        // Clears before copying, so keys absent from the new map are dropped. A null argument
        // leaves the properties empty and then throws NullPointerException from putAll.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    @Override
    public void reload() throws InvalidConfigException {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the throwing members, this returns null, so callers must check the result before use.
     */
    @Override
    public IExpressServerInfo getiExpressLicenseServer() {
        return null;
    }

    /**
     * Predicate used by the filtered list methods; accept returns true for each element to keep.
     */
    public interface ElementFilter<T> {
        boolean accept(T element);
    }

    public EmailNotifierSetting getEmailNotifierSetting() {
        return null;
    }

    /**
     * Resets the list to a new empty one and empties the index, so both views agree. The changed
     * flag is left as it is, and a later rebuild from the empty map also yields an empty list. The
     * four clear methods below do the same for their own kind.
     */
    public void clearProviders() {
        this.providers = new ArrayList<>();
        providersByName.clear();
    }

    public void clearComponents() {
        this.components = new ArrayList<>();
        componentsByName.clear();
    }

    public void clearComponentSets() {
        this.componentSets = new ArrayList<>();
        componentSetsByName.clear();
    }

    public void clearProviderSets() {
        this.providerSets = new ArrayList<>();
        providerSetsByName.clear();
    }

    public void clearInterfaces() {
        this.interfaces = new ArrayList<>();
        interfacesByName.clear();
    }

    /**
     * Declared final, so a subclass cannot supply a connection string here; it always yields null.
     */
    @Override
    public final String getInstanceAccessDBConnectString() {
        return null;
    }

    @Override
    public String getServiceToken() {
        return null;
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return null;
    }

    @Override
    public IportalSetting getIportalSetting() {
        return null;
    }

    public List<OAuthConfig> getOAuthConfigs() {
        return null;
    }

    @Override
    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return null;
    }

    public String getOAuthMetas() {
        return null;
    }

    @Override
    public List<OAuthMeta> listOAuthMetas() {
        return null;
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        return null;
    }

    @Override
    public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
        return null;
    }

    /**
     * Monitor, worker and alarm settings throw UnsupportedOperationException, unlike the
     * null-returning getters around them.
     */
    @Override
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MonitorReceiverConfig getMonitorReceiverConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MonitorSenderConfig getMonitorSenderConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AlarmConfig> getAlarmConfigs() {
        throw new UnsupportedOperationException();
    }

    /**
     * Repository, storage, license, upload, processing and language getters return null, so
     * callers must check for null before use.
     */
    @Override
    public RepositoryConfig getRepositoryConfig() {
        return null;
    }

    @Override
    public DataStorageSetting getDataStorageSetting() {
        return null;
    }

    @Override
    public CloudLicenseSetting getCloudLicenseSetting() {
        return null;
    }

    @Override
    public WebLicenseSetting getWebLicenseSetting() {
        return null;
    }


    @Override
    public ClassicLicenseSetting getClassicLicenseSetting() {
        return null;
    }

    public UploadFileSetting getUploadFileSetting() {
        return null;
    }

    @Override
    public DistributeAnalysisSetting getProcessingSetting() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.torrerio.server.config.Config#getServiceLanguage()
     */
    @Override
    public String getServiceLanguage() {
        return null;
    }

    public SparkServerSetting getSparkServerSetting() {
        return null;
    }

    /**
     * Tile source and cloud node selection data are not held here, and these two getters throw.
     */
    @Override
    public List<TileSourceInfo> getIportalTileSourceInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies() {
        throw new UnsupportedOperationException();
    }

    /**
     * The getters from here to the end return null, including the license mode and site
     * configuration.
     */
    @Override
    public ServiceStorageInfo getServiceStorageConfigInfo() {
        return null;
    }

    @Override
    public ServiceInstanceManager getServiceInstanceManager() {
        return null;
    }

    @Override
    public MQInfo getMQInfo() {
        return null;
    }

    @Override
    public LicenseMode getLicenseMode() {
        return null;
    }

    @Override
    public EduLicenseSetting getEduLicenseSetting() {
        return null;
    }

    public DependencyServiceDetectionConfig getDSDConfig() {
        return null;
    }

	@Override
	public GISSiteConfig getGISSiteConfig() {
		return null;
	}
    
}
