/*
 * Presents a server object through the ServerConfiguration interface. Reads mostly go to the
 * server, its config or a pluggable manager. Writes push the change to the server or manager and
 * then fire an event through one listener delegate, which is shared with the server. Global
 * properties and several settings are also kept in local fields and compared against, so an update
 * equal to the stored value is skipped without an event. Many updates fire their event in a
 * finally block, so listeners hear of the change even when the server call throws. The cluster,
 * reporter, HAR log, restart and message-queue managers can be swapped through setters; dispose
 * releases the notifier builder.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HarLogConfigManager;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalGroupSetting;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MessageQueueConfigManager;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyServiceInfo;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.ServerRestartManager;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.tilesource.TileSourceContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 默认的 ServerConfiguration 实现类
 */
public class DefaultServerConfigurationImpl implements ServerConfiguration, Disposable {
    private static LocLoggerFactory loggerFactory;
    private static LocLogger logger;
    private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();

    static {
        // Static initializers run in textual order, so resourceManager is already set when this
        // block runs; moving the block above that field would hand the factory a null resource
        // manager.
        loggerFactory = new LocLoggerFactory(resourceManager);
        logger = loggerFactory.getLocLogger(DefaultServerConfigurationImpl.class);
    }

    /**
     * Every event in this class is fired through this one delegate; addListener and
     * refreshReporterManager register listeners on it, and the constructor hands it to the server
     * too.
     */
    private ServerConfigurationListener listenerDelegate = SimpleEventHelper
            .createDelegate(ServerConfigurationListener.class);
    /**
     * Chosen in the constructor; in this class it is only used again by dispose.
     */
    private AsyncConfigNotifier.Builder notifierBuilder;

    private ServerImpl server;
    private Config config;
    /**
     * Holds an UnloadClusterManager until setClusterManager is called, so getClusterSetting and
     * updateClusterSetting always have a manager to call.
     */
    private ClusterManager clusterManager = new UnloadClusterManager();
    /**
     * Fetched from the server by refreshReporterManager and replaced whenever the server returns a
     * different instance.
     */
    private ClusterReporterManager clusterReporterManager;
    private ClusterServiceManager clusterServiceManager = new UnloadClusterServiceManager();
    /**
     * This manager and the two below stay null until their setters run; while null, the matching
     * getters return new default objects and the updates return without acting.
     */
    private HarLogConfigManager harLogConfigManager;
    private ServerRestartManager serverRestartManager;
    private MessageQueueConfigManager messageQueueConfigManager;

    /**
     * Local copies used only for the equality checks in the update methods; getProxyAliasesSetting
     * reads the server, not this field.
     */
    private EmailNotifierSetting emailNotifierSetting = new EmailNotifierSetting();
    private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();

    /**
     * Local mirror of the server's global properties, seeded in the constructor and kept in step
     * by the set, remove and update methods.
     */
    private Map<String, String> globalProperties = new HashMap<>();

    /**
     * Written only by updateIportalSetting and used there for its equality check;
     * getIportalSetting reads the server config instead.
     */
    private IportalSetting iportalSetting;
    private HostInfo hostInfo;
    private ServiceBeansManager serviceBeansManager;

    /**
     * When an update has set these two fields, their getters return them in place of the server
     * config values.
     */
    private RelayServiceSetting relayServiceSetting;
    private ProxyNetworkSegmentConfig proxyNetworkSegmentConfig;

    public DefaultServerConfigurationImpl(ServerImpl server) {
        // Passing a null builder makes the other constructor build a default AsyncConfigNotifier
        // around listenerDelegate.
        this(server, null);
    }

    public DefaultServerConfigurationImpl(ServerImpl server, AsyncConfigNotifier.Builder builder) {
        this.server = server;
        // Registering the delegate with the server first means server-side events reach the same
        // listeners as events fired here.
        this.server.setServerConfigurationListeners(listenerDelegate);
        this.serviceBeansManager = server.getServiceBeansManager();
        if (this.serviceBeansManager != null) {
            // Without a bean manager, config stays null, and every method that reads config
            // depends on it being set here.
            this.config = serviceBeansManager.getConfig();
        }

        // Needs server assigned above; it also registers the reporter manager as a listener when
        // that manager implements ServerConfigurationListener.
        refreshReporterManager();
        if (server.getGlobalProperties() != null) {
            // Entries are copied into this object's own HashMap, so later local puts and removes
            // do not write into the map the server returned.
            this.globalProperties.putAll(server.getGlobalProperties());
        }

        // 添加事件转换构建器
        if (builder == null) {
            this.notifierBuilder = new AsyncConfigNotifier.Builder(listenerDelegate);
        } else {
            this.notifierBuilder = builder;
        }

        this.hostInfo = server.getWebAppHostInfo();
    }

    @Override
    public String setGlobalProperty(String key, String value) {
        try {
            logger.debug("set property {} to {}", key, value);
            String oldValue = server.setGlobalProperty(key, value);
            globalProperties.put(key, value);
            return oldValue;
        } finally {
            listenerDelegate.onGlobalPropertyUpdated(this, key);
        }
    }

    @Override
    public void removeGlobalProperties(String... key) {
        try {
            server.removeGlobalProperties(key);
            for (String k : key) {
                globalProperties.remove(k);
            }
        } finally {
            listenerDelegate.onGlobalPropertiesRemoved(this, key);
        }
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        Map<String, String> ret = new HashMap<>();
        ret.putAll(DefaultPropertiesHolder.getDefaults());
        ret.putAll(globalProperties);
        return ret;
    }

    @Override
    public void addListener(ServerConfigurationListener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    /**
     * 设置 ClusterManager
     */
    @Override
    public void setClusterManager(ClusterManager clusterManager) {
        this.clusterManager = clusterManager;
    }

    /**
     * 设置 ServerRestartManager
     */
    @Override
    public void setServerRestartManager(ServerRestartManager rebootManager) {
        this.serverRestartManager = rebootManager;
    }

    /**
     * 设置 MessageQueueConfigManager
     */
    @Override
    public void setMessageQueueConfigManager(MessageQueueConfigManager messageQueueConfigManager) {
        this.messageQueueConfigManager = messageQueueConfigManager;
    }

    @Override
    public ClusterSetting getClusterSetting() {
        return clusterManager.getSetting();
    }

    @Override
    public void updateClusterSetting(ClusterSetting setting) {
        // An equal setting returns early without an event. Otherwise the event carries the
        // manager's setting after the update, not the argument.
        if (clusterManager.getSetting().equals(setting)) {
            return;
        }
        clusterManager.update(this, setting);
        listenerDelegate.onClusterSettingUpdated(clusterManager.getSetting());
    }

    @Override
    public void updateClusterReporter(List<ReporterSetting> reports) {
        List<ReporterSetting> list = null;
        // A null or empty argument becomes an empty list, so clearing all reporters is a valid
        // request; other input is copied so later changes by the caller do not reach the manager.
        if (reports == null || reports.size() == 0) {
            list = new LinkedList<>();
        } else {
            list = new LinkedList<>(reports);
        }

        // Refreshing first makes the comparison and the update go to the manager the server holds
        // now.
        refreshReporterManager();

        if (clusterReporterManager != null) {
            // The lists are compared as sets, so order and duplicates are ignored; [A,B] against
            // [B,A] counts as no change, and neither the update nor the event happens.
            if (!new HashSet<>(list).equals(new HashSet<>(clusterReporterManager.getReporterInfos()))) {
                clusterReporterManager.updateClusterReporterSetting(list);
                listenerDelegate.onClusterReportersUndated(clusterReporterManager.getReporterInfos());
            }
        }
    }

    @Override
    public List<ReporterInfo> getReporterInfos() {
        // Refreshes first so the result comes from the server's current reporter manager, not a
        // stale cached one.
        refreshReporterManager();
        return clusterReporterManager.getReporterInfos();
    }

    /**
     * Keeps the cached reporter manager in step with the server. When the server returns a
     * different instance, the old one is removed from the delegate before the new one is added. As
     * a result, a replaced manager stops getting events and no manager is registered twice. A null
     * from the server leaves the field null, so the next call tries again.
     */
    private void refreshReporterManager() {
        if (clusterReporterManager == null) {
            clusterReporterManager = server.getClusterReporterManager();
            if (clusterReporterManager instanceof ServerConfigurationListener) {
                addListener((ServerConfigurationListener) clusterReporterManager);
            }
        } else {
            ClusterReporterManager newer = server.getClusterReporterManager();
            if (clusterReporterManager != newer) {
                SimpleEventHelper.removeListener(listenerDelegate, clusterReporterManager);
                clusterReporterManager = newer;

                if (clusterReporterManager instanceof ServerConfigurationListener) {
                    addListener((ServerConfigurationListener) clusterReporterManager);
                }
            }
        }
    }

    /**
     * 设置 HarLogConfigManager
     */
    @Override
    public void setHarLogConfigManager(HarLogConfigManager harLogConfigManager) {
        this.harLogConfigManager = harLogConfigManager;
    }

    @Override
    public void updateHarLogConfig(HarLogConfig harLogConfig) {
        // Skipped when no manager is set or the config equals the current one; otherwise the event
        // fires even if the update throws.
        if (harLogConfigManager == null || harLogConfigManager.getHarLogConfig().equals(harLogConfig)) {
            return;
        }
        try {
            harLogConfigManager.update(harLogConfig);
        } finally {
            listenerDelegate.onHarLogConfigUpdated(harLogConfig);
        }

    }

    @Override
    public HarLogConfig getHarLogConfig() {
        if (harLogConfigManager == null) {
            return new HarLogConfig();
        }
        return harLogConfigManager.getHarLogConfig();
    }

    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return emailNotifierSetting;
    }

    @Override
    public void updateEmailNotifierSetting(EmailNotifierSetting setting) {
        // The field is replaced before the server call. Even if the server throws,
        // getEmailNotifierSetting and the event both report the new setting.
        if (setting == null || setting.equals(emailNotifierSetting)) {
            return;
        }
        try {
            emailNotifierSetting = setting;
            server.updateEmailNotifierSetting(emailNotifierSetting);
        } finally {
            listenerDelegate.onEmailNotifierSettingUpdated(emailNotifierSetting);
        }
    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        if (serverRestartManager == null) {
            return new ScheduledRestartSetting();
        }
        return serverRestartManager.getScheduledRestartSetting();
    }

    @Override
    public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
        // There is no equality check here, so each non-null call with a manager set fires the
        // event, even when the setting is unchanged.
        if (serverRestartManager == null || scheduledRestartSetting == null) {
            return;
        }
        try {
            serverRestartManager.updateScheduledRebootSetting(scheduledRestartSetting);
        } finally {
            listenerDelegate.onScheduledRebootSettingUpdated(scheduledRestartSetting);
        }
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        if (messageQueueConfigManager == null) {
            return new MessageQueueConfig();
        }
        return messageQueueConfigManager.getMessageQueueConfig();
    }

    @Override
    public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        // Returns early when no manager is set or the config equals the manager's current one.
        if (messageQueueConfigManager == null || messageQueueConfigManager.getMessageQueueConfig()
                .equals(messageQueueConfig)) {
            return;
        }
        try {
            messageQueueConfigManager.updateMessageQueueConfig(messageQueueConfig);
        } finally {
            listenerDelegate.onMessageQueueConfigUpdated(messageQueueConfig);
        }
    }

    @Override
    public void updateGlobalProperties(Map<String, String> globalProperties) {
        // Treats the argument as the full desired set of global properties: keys held locally but
        // missing from it are deleted, and changed keys are updated.
        if (globalProperties == null) {
            return;
        }

        // The changed keys are whatever ConfigUpdateUtil reports; keys that are being deleted are
        // taken out of this map in the loop below.
        Map<String, String> toBeUpdatedProperties = ConfigUpdateUtil.getUpdatedProperties(this.globalProperties,
                globalProperties);

        // 找出被删除的配置项
        List<String> deletedProperties = new ArrayList<>();
        Set<String> originProperties = this.globalProperties.keySet();
        for (String key : originProperties) {
            if (!globalProperties.containsKey(key)) {
                deletedProperties.add(key);
                toBeUpdatedProperties.remove(key);
            }
        }

        if (deletedProperties.size() > 0) {
            // Removal happens after the loop because removeGlobalProperties removes keys from the
            // map whose key set was being iterated; doing it inside the loop would throw
            // ConcurrentModificationException. The call also fires its own removed event.
            this.removeGlobalProperties(deletedProperties.toArray(new String[deletedProperties.size()]));
        }

        if (toBeUpdatedProperties.size() > 0) {
            // The server is given the whole new map, but the local mirror only takes the changed
            // keys, and one event lists all their names.
            this.server.updateGlobalProperties(globalProperties);
            Set<String> updateNameSet = toBeUpdatedProperties.keySet();
            for (String key : updateNameSet) {
                this.globalProperties.put(key, globalProperties.get(key));
            }
            listenerDelegate.onGlobalPropertiesUpdated(this, updateNameSet.toArray(new String[updateNameSet.size()]));
        }
    }

    @Override
    public void addStorageSetting(StorageSetting setting) {

    }

    @Override
    public void removeStorageSetting(String id) {

    }

    /**
     * Brings the shared tile source container in line with the given list. New ids are put, and
     * existing ids are put again only when their tile source info differs.
     */
    public void updateStorageSettings(List<StorageSetting> storageSettings) {
        // refresh storage
        TileSourceContainer tileSourceContainer = getTileSourceContainer();
        // Names are captured before any put, so ids added in this loop do not show up among the
        // old names checked afterwards.
        String[] oldNames = tileSourceContainer.names();
        for (StorageSetting storageSetting : storageSettings) {
            if (ArrayUtils.contains(oldNames, storageSetting.id)) {
                // edit
                if (!tileSourceContainer.getTileSourceInfo(storageSetting.id).equals(storageSetting.tileSourceInfo)) {
                    tileSourceContainer.put(storageSetting.id, storageSetting.tileSourceInfo);
                }
            } else {
                // add
                tileSourceContainer.put(storageSetting.id, storageSetting.tileSourceInfo);
            }
        }

        for (String oldName : oldNames) {
            if (TileSourceContainer.isUntitledName(oldName)) {
                continue;
            }

            StorageSetting storageSetting = findStorageSetting(oldName, storageSettings);
            if (storageSetting == null) {
                // delete
            }
        }
    }

    /**
     * Package-private and non-final, so a subclass in this package can return a different
     * container.
     */
    @SuppressWarnings("WeakerAccess")
    TileSourceContainer getTileSourceContainer() {
        return TileSourceContainer.getInstance();
    }

    @SuppressWarnings("WeakerAccess")
    StorageSetting findStorageSetting(String name, List<StorageSetting> storageSettings) {
        if (storageSettings == null || storageSettings.size() == 0) {
            return null;
        }
        for (StorageSetting storageSetting : storageSettings) {
            if (storageSetting == null || storageSetting.id == null) {
                continue;
            }
            if (storageSetting.id.equals(name)) {
                return storageSetting;
            }
        }
        return null;
    }

    /**
     * 设置 ClusterServiceManager
     */
    public void setClusterServiceManager(ClusterServiceManager clusterServiceManager) {
        this.clusterServiceManager = clusterServiceManager;
    }

    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig config) {
        // The event carries the manager's config as read after the update, and it fires even when
        // the update throws.
        try {
            clusterServiceManager.updateClusterServiceConfig(config);
        } finally {
            listenerDelegate.onClusterServiceConfigUpdated(clusterServiceManager.getClusterServiceConfig());
        }
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return clusterServiceManager.getClusterServiceConfig();
    }

    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        try {
            clusterServiceManager.updateClusterMemberInfo(memberInfo);
        } finally {
            listenerDelegate.onClusterMemberInfoUpdated(memberInfo);
        }
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        return clusterServiceManager.getClusterMemberInfo();
    }

    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        // A null or equal host info is ignored. Any other HostInfo is stored, but only a
        // WebappHostInfo fires an event.
        if (hostInfo == null || hostInfo.equals(this.hostInfo)) {
            return;
        }
        this.hostInfo = hostInfo;
        if (hostInfo instanceof WebappHostInfo) {
            listenerDelegate.onWebappHostInfoUpdated((WebappHostInfo) hostInfo);
        }
    }

    @Override
    public HostInfo getHostInfo() {
        return hostInfo;
    }

    /**
     * These list methods read config directly, so they rely on the constructor having found a bean
     * manager.
     */
    public List<ComponentSetting> listComponentSettings() {
        return config.listComponentSettings();
    }

    public List<ServiceSettingInfo> getAllServiceSettings() {
        return server.getAllServiceSettings();
    }

    public List<ComponentSettingSet> listComponentSettingSets() {
        return config.listComponentSettingSets();
    }

    public List<ProviderSetting> listProviderSettings() {
        return config.listProviderSettings();
    }

    public List<ProviderSettingSet> listProviderSettingSets() {
        return config.listProviderSettingSets();
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        return config.listInterfaceSettings();
    }

    public List<InstanceInfo> getAllInstanceInfos() {
        // Reads server.getAllServiceSetting, which returns InstanceInfo, unlike
        // getAllServiceSettings above, which returns ServiceSettingInfo.
        return server.getAllServiceSetting();
    }

    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        List<InstanceInfo> allInstanceInfos = getAllInstanceInfos();
        Monitor monitor = MonitorFactory.getInstance();
        if (monitor == null) {
            return new ArrayList<>();
        }

        Set<String> instanceNameSet = new HashSet<>();
        for (InstanceInfo instanceInfo : allInstanceInfos) {
            instanceNameSet.add(instanceInfo.name);
        }

        List<ServiceInfo> serviceInfos = monitor.getServiceInfos();
        List<InstanceInfo> particularInstanceInfos = new ArrayList<>();

        Set<String> particularInstanceNameSet = new HashSet<>();
        for (ServiceInfo serviceInfo : serviceInfos) {
            String name = serviceInfo.name;
            // A monitor name is turned into an instance name by dropping everything up to the
            // first '_' and replacing '^' with '/'. For example, "n1_world^wms" becomes
            // "world/wms". A name with no '_' is kept whole, since indexOf gives -1 and -1+1 is 0.
            name = name.substring(name.indexOf('_') + 1);
            name = name.replace("^", "/");
            // The second set stops two monitor entries that map to the same name from giving
            // duplicate results.
            if (!instanceNameSet.contains(name) && !particularInstanceNameSet.contains(name)) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = name;
                // The derived name is split at its first '/' into component "world" and interface
                // "wms"; a name without '/' makes substring throw StringIndexOutOfBoundsException.
                instanceInfo.componentName = name.substring(0, name.indexOf('/'));
                instanceInfo.interfaceName = name.substring(name.indexOf('/') + 1);
                instanceInfo.interfaceType = serviceInfo.protocol;
                instanceInfo.componentType = serviceInfo.type;
                instanceInfo.enabled = true;
                particularInstanceInfos.add(instanceInfo);
                particularInstanceNameSet.add(name);
            }

        }
        return particularInstanceInfos;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String name) {
        return config.getProviderSettingSet(name);
    }

    @Override
    public ProviderSetting getProviderSetting(String name) {
        return config.getProviderSetting(name);
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String name) {
        return config.getComponentSettingSet(name);
    }

    @Override
    public ComponentSetting getComponentSetting(String name) {
        return config.getComponentSetting(name);
    }

    @Override
    public InstanceInfo getInstanceInfo(String instanceName) {
        // Linear search returning the first match; instanceName must be non-null because equals is
        // called on it.
        List<InstanceInfo> instanceInfos = getAllInstanceInfos();
        for (InstanceInfo instanceInfo : instanceInfos) {
            if (instanceName.equals(instanceInfo.name)) {
                return instanceInfo;
            }
        }
        return null;
    }

    @Override
    public void addProviderSetting(ProviderSetting pSetting) throws InvalidConfigException {
        // If the server throws InvalidConfigException, no event fires. Otherwise the event carries
        // the setting as read back from config, not the argument.
        server.addProviderSetting(pSetting);
        listenerDelegate.onProviderSettingAdded(this.getProviderSetting(pSetting.name));
    }

    @Override
    public void removeProviderSetting(String name) {
        server.removeProviderSetting(name);
    }

    @Override
    public void updateProviderSetting(String pSettingName, ProviderSetting pSetting) throws InvalidConfigException {
        // The old setting is read before the update and the new one by the new name, so a rename
        // is still matched; old is null when pSettingName was not found.
        ProviderSetting old = this.getProviderSetting(pSettingName);
        server.updateProviderSetting(pSettingName, pSetting);
        ProviderSetting newer = this.getProviderSetting(pSetting.name);
        listenerDelegate.onProviderSettingUpdated(old, newer);
    }

    @Override
    public void updateProviderSettingSet(String pSettingSetName, ProviderSettingSet pSettingSet) {
        server.updateProviderSettingSet(pSettingSetName, pSettingSet);
    }

    @Override
    public void removeProviderSettingSet(String pSettingSetName) {
        server.removeProviderSettingSet(pSettingSetName);
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet pSettingSet) {
        server.addProviderSettingSet(pSettingSet);
    }

    @Override
    public void addComponentSettingSet(ComponentSettingSet cSettingSet) {
        // A pre-event fires before the server call. The added event fires only if the set can be
        // found afterwards, and it carries the argument rather than the stored set.
        listenerDelegate.onAddComponentSettingSet(cSettingSet);
        server.addComponentSettingSet(cSettingSet);
        ComponentSettingSet settingSet = this.getComponentSettingSet(cSettingSet.name);
        if (settingSet != null) {
            listenerDelegate.onComponentSettingSetAdded(cSettingSet);
        }
    }

    @Override
    public void removeComponentSettingSet(String cSettingSetName) {
        // Returns without events when the name is unknown. Otherwise the pre-event, the removal
        // and the removed event follow in that order, and the last carries the set read before
        // removal.
        ComponentSettingSet old = this.getComponentSettingSet(cSettingSetName);
        if (old == null) {
            return;
        }
        listenerDelegate.onRemoveComponentSetting(cSettingSetName);
        server.removeComponentSettingSet(cSettingSetName);
        listenerDelegate.onComponentSettingSetRemoved(old);
    }

    @Override
    public void updateComponentSettingSet(String oldName, ComponentSettingSet cSettingSet) {
        // Returns without events when oldName is unknown. The updated event fires only if a set
        // with the new name exists after the server call.
        ComponentSettingSet old = this.getComponentSettingSet(oldName);
        if (old == null) {
            return;
        }
        listenerDelegate.onEditComponentSettingSet(oldName, cSettingSet);
        server.updateComponentSettingSet(oldName, cSettingSet);
        ComponentSettingSet newer = this.getComponentSettingSet(cSettingSet.name);

        if (newer != null) {
            listenerDelegate.onComponentSettingSetUpdated(old, newer);
        }
    }

    @Override
    public void removeInterfaceSetting(String iSettingName) {
        server.removeInterfaceSetting(iSettingName);
    }

    @Override
    public void updateInterfaceSetting(String oldName, InterfaceSetting iSetting) {
        // The settings are looked up before and after the server call; the event fires only when
        // both lookups succeed, so a failed rename fires nothing.
        InterfaceSetting oldSetting = this.findInterfaceSetting(oldName);
        server.updateInterfaceSetting(oldName, iSetting);
        InterfaceSetting newSetting = this.findInterfaceSetting(iSetting.name);
        if (oldSetting != null && newSetting != null) {
            listenerDelegate.onInterfaceSettingUpdated(oldSetting, newSetting);
        }
    }

    /**
     * Returns the first interface setting whose name equals interfaceName, comparing with
     * null-safe StringUtils.equals, or null when none matches.
     */
    private InterfaceSetting findInterfaceSetting(String interfaceName) {
        List<InterfaceSetting> interfaceSettings = this.listInterfaceSettings();
        InterfaceSetting interfaceSetting = null;
        for (InterfaceSetting iSetting : interfaceSettings) {
            if (StringUtils.equals(interfaceName, iSetting.name)) {
                interfaceSetting = iSetting;
                break;
            }
        }
        return interfaceSetting;
    }

    @Override
    public void addComponentSetting(ComponentSetting cSetting) {
        listenerDelegate.onAddComponentSetting(cSetting);
        server.addComponentSetting(cSetting);
        // The added event fires even when the lookup finds nothing and newSetting is null.
        ComponentSetting newSetting = this.getComponentSetting(cSetting.name);
        listenerDelegate.onComponentSettingAdded(newSetting);
    }

    @Override
    public void removeComponentSetting(String oldName) {
        ComponentSetting old = this.getComponentSetting(oldName);
        if (old == null) {
            return;
        }
        listenerDelegate.onRemoveComponentSetting(oldName);
        server.removeComponentSetting(oldName);
        listenerDelegate.onComponentSettingRemoved(old);
    }

    @Override
    public void updateComponentSetting(String setting, ComponentSetting cSetting) {
        ComponentSetting old = this.getComponentSetting(setting);
        if (old == null) {
            return;
        }
        // Copying before the server call keeps the old value sent to listeners as a snapshot, even
        // if the server changes that object in place.
        ComponentSetting oldComponentSetting = old.copy();
        listenerDelegate.onEditComponentSetting(setting, cSetting);
        server.updateComponentSetting(setting, cSetting);
        // Looked up by the new name to follow renames; if nothing is found, the method returns
        // without the updated event.
        ComponentSetting newest = this.getComponentSetting(cSetting.name);
        if (newest == null) {
            return;
        }
        listenerDelegate.onComponentSettingUpdated(oldComponentSetting, newest);
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting iSetting) {
        server.addInterfaceSetting(iSetting);
    }

    @Override
    public void removeInterfaces(List<String> names) {
        // The batch removals below all do nothing on a null or empty list, and each removes one
        // name at a time through the server.
        if (names == null || names.size() == 0) {
            return;
        }
        for (String name : names) {
            server.removeInterfaceSetting(name);
        }
    }

    @Override
    public void removeComponentSets(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        // Listeners get the whole list before any removal; removeInterfaces and removeProviderSets
        // fire no event at all.
        listenerDelegate.onRemoveComponentSets(names);
        for (String name : names) {
            server.removeComponentSettingSet(name);
        }
    }

    @Override
    public void removeComponents(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        listenerDelegate.onRemoveComponents(names);
        for (String name : names) {
            server.removeComponentSetting(name);
        }
    }

    @Override
    public void removeProviderSets(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        for (String name : names) {
            server.removeProviderSettingSet(name);
        }
    }

    @Override
    public void removeProviders(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        listenerDelegate.onRemoveProviders(names);
        for (String name : names) {
            server.removeProviderSetting(name);
        }
    }

    @Override
    public void removeServices(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        server.removeServices(names.toArray(new String[names.size()]));
    }

    @Override
    public void disableServices(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        server.disableServices(names.toArray(new String[names.size()]));
    }

    @Override
    public void enableServices(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        server.enableServices(names.toArray(new String[names.size()]));
    }

    public void restartAllServiceInstances() {
        // Restarting all instances is done through server.reset.
        server.reset();
    }

    @Override
    public String getServiceToken() {
        return server.getConfig().getServiceToken();
    }

    @Override
    public void updateServiceToken(String token) {
        // There is no equality check, so the event fires after every server update, even when the
        // token is unchanged.
        server.updateServiceToken(token);
        listenerDelegate.onServiceTokenUpdated(token);
    }

    public List<ProxyNodeInfo> getProxyNodeInfos() {
        return server.getProxyNodeManager().getProxyNodes();
    }

    public List<ProxyServiceInfo> getProxyServiceInfos() {
        return server.getProxyServiceManager().getProxyServices();
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return server.getProxyAliasesSetting();
    }

    @Override
    public void updateProxyAliasesSetting(ProxyAliasesSetting setting) {
        // Compared against the local field, which starts as a new ProxyAliasesSetting, so a first
        // update equal to that default is skipped even if the server holds something else.
        if (setting == null || setting.equals(proxyAliasesSetting)) {
            return;
        }
        try {
            proxyAliasesSetting = setting;
            server.updateProxyAliasesSetting(proxyAliasesSetting);
        } finally {
            listenerDelegate.onProxyAliasesSettingUpdated(setting);
        }
    }

    @Override
    public IportalSetting getIportalSetting() {
        return server.getConfig().getIportalSetting();
    }

    @Override
    @Deprecated
    public void updateIportalSetting(IportalSetting setting) {
        // Stores the setting locally and fires the event, with no call to the server.
        if (setting == null || setting.equals(iportalSetting)) {
            return;
        }
        try {
            iportalSetting = setting;
        } finally {
            listenerDelegate.onIportalSettingUpdated(iportalSetting);
        }
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        // Once set by updateRelayServiceSetting, the local value wins over the server config.
        if (relayServiceSetting != null) {
            return relayServiceSetting;
        }
        return server.getConfig().getRelayServiceSetting();
    }

    @Override
    public void updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        // Null or equal input is ignored; otherwise the local override is replaced and the event
        // fires.
        if (relayServiceSetting == null || relayServiceSetting.equals(this.relayServiceSetting)) {
            return;
        }
        try {
            this.relayServiceSetting = relayServiceSetting;
        } finally {
            listenerDelegate.onRelayServiceSetting(this.relayServiceSetting);
        }
    }

    @Override
    public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
        // Same override rule as the relay setting: a value stored by the update method is returned
        // ahead of the server config.
        if (proxyNetworkSegmentConfig != null) {
            return proxyNetworkSegmentConfig;
        }

        return server.getConfig().getProxyNetworkSegmentConfig();
    }

    @Override
    public void updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
        if (proxyNetworkSegmentConfig == null || proxyNetworkSegmentConfig.equals(this.proxyNetworkSegmentConfig)) {
            return;
        }

        try {
            this.proxyNetworkSegmentConfig = proxyNetworkSegmentConfig;
        } finally {
            listenerDelegate.onProxyNetworkSegmentConfigUpdated(proxyNetworkSegmentConfig);
        }
    }

    @Override
    public void updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {

    }

    @Override
    public void updateRegisterSetting(RegisterSetting registerSetting) {

    }

    @Override
    public void updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting) {

    }

    @Override
    public void updateDepartmentSetting(IportalDepartmentSetting departmentSetting) {

    }

    public void updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting setting) {

    }

    /**
     * A manager set here is kept only until the next refreshReporterManager call returns a
     * different instance from the server, which then replaces it.
     */
    void setClusterReporterManager(ClusterReporterManager clusterReporterManager) {
        this.clusterReporterManager = clusterReporterManager;
    }

    ClusterReporterManager getClusterReporterManager() {
        return clusterReporterManager;
    }

    @Override
    public void updateGroupSetting(IportalGroupSetting setting) {

    }

    @Override
    public void updateIportalEmailNotifierSetting(IportalEmailNotifierSetting setting) {

    }

    @Override
    public void updateMapsSetting(IportalMapsSetting setting) {

    }

    /**
     * Returns this same object.
     */
    public ServerConfiguration getInstanceWithoutSecurity() {
        return this;
    }

    @Override
    public void dispose() {
        // The builder is set in every constructor path, but the null check keeps dispose safe to
        // call regardless.
        if (notifierBuilder != null) {
            notifierBuilder.dispose();
        }
    }

    @Override
    public void updateSetting(Object setting, String xPath2ParentNode) {

    }

    @Override
    public void updateSetting(Object setting, String xPath2ParentNode, String[] ignoreFields, Class[] types) {

    }

    @Override
    public void updateSetting(String[] xPath2ParentNode, Object setting, String targetNodeXpath,
                              String[] childNodeIgnoreFields, Class[] childNodeTypes,
                              Map<String, String> attributeIgnoreFields) {
    }

    public ServiceInstanceManager getServiceInstanceManager() {
        // Returns null rather than failing when the server or its config is missing.
        if (server == null || server.getConfig() == null) {
            return null;
        }
        return server.getConfig().getServiceInstanceManager();
    }

    public void updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        // This method and the similar updates below only fire an event; no state is kept here, and
        // their getters read the server config.
        listenerDelegate.onUpdateServiceInstanceManager(serviceInstanceManager);
    }

    public void updateServiceStorageConfig(ServiceStorageInfo serviceStorageInfo) {
        listenerDelegate.onUpdateServiceStorageConfig(serviceStorageInfo);
    }

    public ServiceStorageInfo getServiceStorageConfigInfo() {
        return server.getConfig().getServiceStorageConfigInfo();
    }

    public void updateMQInfo(MQInfo mqInfo) {
        listenerDelegate.onUpdateMQInfo(mqInfo);
    }

    public MQInfo getMQInfo() {
        return server.getConfig().getMQInfo();
    }

    @Override
    public ScheduledBackupSetting getScheduledBackupSetting() {
        return server.getConfig().getScheduledBackupSetting();
    }

    @Override
    public void updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting) {
        listenerDelegate.onScheduledBackupSettingUpdated(scheduledBackupSetting);
    }

    public Map<String, String[]> getAllInstanceLabel() {
        // Returns the server's label map, keyed by string, from server.selectAll.
        return server.selectAll();
    }

    public void updateInstanceLabel(String label, String componentName, String interfaceName,
                                    Boolean isComponentset) {
        server.updateInstanceLabel(label, componentName, interfaceName, isComponentset);
    }

    @Override
    public void updateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        listenerDelegate.onUpdateGISSiteConfig(gisSiteConfig);
    }

    @Override
    public GISSiteConfig getGISSiteConfig() {
        return server.getConfig().getGISSiteConfig();
    }
}
