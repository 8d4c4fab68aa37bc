/*
 * Decorates a ServerConfiguration so that each change made through it is first applied to the
 * wrapped configuration and then announced to registered listeners. Most mutators follow one
 * order: skip null or unchanged input where a check exists, write to the wrapped configuration,
 * pause the ConfigMonitor, fire the matching event on one listener delegate, and resume the
 * monitor in a finally block. Listeners join that delegate through setSaveConfigurationListener,
 * and the constructor itself adds one that reacts to removed storage settings. Adding a component,
 * provider or interface setting can instead hand the event to an AsyncConfigNotifier, chosen once
 * at construction from the synWriteConfig global property. dispose releases the wrapped
 * configuration and that notifier builder.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalGroupSetting;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.SaveConfigurationListener;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.ServerConfigurationWrapper;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.impl.AsyncConfigNotifier;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class SaveConfigDecorator extends ServerConfigurationWrapper implements Disposable {

    /**
     * Shared by all instances; supplies the localized text for every name-already-exists
     * HttpException thrown by the add and update methods.
     */
    private static ResourceManager commonTypesResource = ResourceManager.getCommontypesResource();
    /**
     * The same object passed to the superclass; reads and writes go to it directly so that this
     * class controls exactly when listeners are notified.
     */
    private ServerConfiguration wrappedConfiguration;
    /**
     * A single fan-out point: every listener added with SimpleEventHelper.addListener, including
     * the tile storage listener from the constructor, receives each event fired on this delegate.
     */
    private ServerConfigurationListener listenerDelegate = SimpleEventHelper.createDelegate(
            ServerConfigurationListener.class);
    /**
     * Null means component, provider and interface additions notify synchronously on the caller's
     * thread; otherwise those three events go through the builder.
     */
    private AsyncConfigNotifier.Builder notifierBuilder;
    /**
     * Paused just before each notification and resumed in a finally block, so a listener that
     * throws cannot leave the monitor paused.
     */
    private ConfigMonitor configMonitor;
    /**
     * Optional; when null, checkConnected treats the configuration as always reachable.
     */
    private ConfigConnectedChecker connectedChecker;

    /**
     * Without a connected checker, addProviderSetting is never refused for connectivity.
     */
    public SaveConfigDecorator(ServerConfiguration toDecorate, ConfigMonitor fileMonitor) {
        this(toDecorate, fileMonitor, null);
    }

    /**
     * The listener registration must come before initNotifierBuilder, because the builder is
     * created from listenerDelegate and events fired through it reach whatever is registered on
     * the delegate.
     */
    public SaveConfigDecorator(ServerConfiguration toDecorate, ConfigMonitor fileMonitor,
            ConfigConnectedChecker configConnectedChecker) {
        super(toDecorate);
        wrappedConfiguration = toDecorate;
        configMonitor = fileMonitor;
        this.connectedChecker = configConnectedChecker;
        // Registered first, so removing a storage setting always triggers the tile rename
        // alongside any listener added later.
        SimpleEventHelper.addListener(listenerDelegate, new TileStorageRemovedListener());
        // Reads global properties from the wrapped configuration, which must therefore already be
        // populated and return a non-null map at this point.
        initNotifierBuilder();

    }

    /**
     * Fires the event only; the wrapped configuration is not changed here, so any persistence is
     * left to the listeners.
     */
    public void updateServiceStorageConfig(ServiceStorageInfo serviceSotrageInfo) {
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceStorageConfig(serviceSotrageInfo);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Like updateServiceStorageConfig, this only notifies listeners and writes nothing to the
     * wrapped configuration.
     */
    public void updateMQInfo(MQInfo mqInfo) {
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateMQInfo(mqInfo);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Decides between asynchronous and synchronous notification once; later changes to
     * synWriteConfig through setGlobalProperty do not rebuild the notifier.
     */
    private void initNotifierBuilder() {
        Map<String, String> globalProperties = wrappedConfiguration.getGlobalProperties();
        String synWriteConfig = null;

        // When the key is absent the builder is created, so asynchronous notification is the
        // default.
        if (globalProperties.containsKey("synWriteConfig")) {
            // Boolean.valueOf is true only for "true" in any letter case; "TRUE" leaves the
            // builder null (synchronous), while "yes", "1" or an empty value all create the
            // builder.
            if (!Boolean.valueOf(globalProperties.get("synWriteConfig"))) {
                notifierBuilder = new AsyncConfigNotifier.Builder(listenerDelegate, configMonitor);
            }
        } else {
            notifierBuilder = new AsyncConfigNotifier.Builder(listenerDelegate, configMonitor);
        }
    }

    /**
     * Always fires onGlobalPropertyUpdated, even if the new value equals the old one, and returns
     * whatever the wrapped configuration reports as the previous value.
     */
    @Override
    public String setGlobalProperty(String key, String value) {
        String oldValue = wrappedConfiguration.setGlobalProperty(key, value);
        configMonitor.pause();
        try {
            listenerDelegate.onGlobalPropertyUpdated(wrappedConfiguration, key);
        } finally {
            configMonitor.resume();
        }
        return oldValue;
    }

    /**
     * No check that the keys existed; listeners receive the same keys array that was passed in,
     * possibly empty.
     */
    @Override
    public void removeGlobalProperties(String... keys) {
        wrappedConfiguration.removeGlobalProperties(keys);
        configMonitor.pause();
        try {
            listenerDelegate.onGlobalPropertiesRemoved(wrappedConfiguration, keys);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * A null setting or one equal to the stored setting is ignored, so repeated saves of the same
     * value raise no event.
     */
    @Override
    public void updateClusterSetting(ClusterSetting clusterSetting) {
        if (clusterSetting != null && !clusterSetting.equals(wrappedConfiguration.getClusterSetting())) {
            wrappedConfiguration.updateClusterSetting(clusterSetting);
            configMonitor.pause();
            try {
                // Listeners get the value read back from the wrapped configuration after the
                // update, not the argument, so they see whatever form the wrapped configuration
                // stored.
                listenerDelegate.onClusterSettingUpdated(wrappedConfiguration.getClusterSetting());
            } finally {
                configMonitor.resume();
            }
        }


    }

    /**
     * Unlike most single-setting updates there is no equality check, so every call fires an event;
     * the payload is read back through getReporterInfos.
     */
    @Override
    public void updateClusterReporter(List<ReporterSetting> clusterReporterSettings) {
        wrappedConfiguration.updateClusterReporter(clusterReporterSettings);
        configMonitor.pause();
        try {
            listenerDelegate.onClusterReportersUndated(wrappedConfiguration.getReporterInfos());
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Same guard and read-back pattern as updateClusterSetting.
     */
    @Override
    public void updateHarLogConfig(HarLogConfig harLogConfig) {
        if (harLogConfig != null && !harLogConfig.equals(wrappedConfiguration.getHarLogConfig())) {
            wrappedConfiguration.updateHarLogConfig(harLogConfig);
            configMonitor.pause();
            try {
                listenerDelegate.onHarLogConfigUpdated(wrappedConfiguration.getHarLogConfig());
            } finally {
                configMonitor.resume();
            }
        }

    }

    /**
     * Despite the setter name this adds a listener to the delegate rather than replacing one, so
     * calling it twice registers both listeners.
     */
    public void setSaveConfigurationListener(SaveConfigurationListener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    /**
     * Ignores null and unchanged input, then notifies with the value read back from the wrapped
     * configuration.
     */
    @Override
    public void updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting) {
        if (emailNotifierSetting != null && !emailNotifierSetting
                .equals(wrappedConfiguration.getEmailNotifierSetting())) {
            wrappedConfiguration.updateEmailNotifierSetting(emailNotifierSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onEmailNotifierSettingUpdated(wrappedConfiguration.getEmailNotifierSetting());
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Skips null or unchanged input; unlike the cluster methods, listeners receive the argument
     * itself rather than a read-back value.
     */
    @Override
    public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
        if (scheduledRestartSetting != null && !scheduledRestartSetting
                .equals(wrappedConfiguration.getScheduledRestartSetting())) {
            wrappedConfiguration.updateScheduledRebootSetting(scheduledRestartSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onScheduledRebootSettingUpdated(scheduledRestartSetting);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Same guard as updateScheduledRebootSetting; listeners receive the argument object.
     */
    @Override
    public void updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting) {
        if (scheduledBackupSetting != null && !scheduledBackupSetting
                .equals(wrappedConfiguration.getScheduledBackupSetting())) {
            wrappedConfiguration.updateScheduledBackupSetting(scheduledBackupSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onScheduledBackupSettingUpdated(scheduledBackupSetting);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Ignores null or equal input; notifies with the argument object after storing it.
     */
    @Override
    public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        if (messageQueueConfig != null && !messageQueueConfig.equals(wrappedConfiguration.getMessageQueueConfig())) {
            wrappedConfiguration.updateMessageQueueConfig(messageQueueConfig);
            configMonitor.pause();
            try {
                listenerDelegate.onMessageQueueConfigUpdated(messageQueueConfig);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Treats the argument as the complete new property map: old keys missing from it are removed,
     * and the rest is passed through ConfigUpdateUtil to decide which keys count as updated.
     */
    @Override
    public void updateGlobalProperties(Map<String, String> globalProperties) {
        Map<String, String> oldGlobalProperties = wrappedConfiguration.getGlobalProperties();
        // A null or empty map is ignored entirely, so this method cannot be used to clear every
        // property; an equal map is also a no-op.
        if (globalProperties != null && !globalProperties.isEmpty() && !globalProperties
                .equals(oldGlobalProperties)) {
            Map<String, String> updatedProperties = ConfigUpdateUtil
                    .getUpdatedProperties(oldGlobalProperties, globalProperties);
            // Example: old {a=1, b=2} and new {a=1, c=3} put b in removeKeys, and b is also
            // dropped from updatedProperties so it is not reported twice.
            List<String> removeKeys = new ArrayList<String>();
            for (String key : oldGlobalProperties.keySet()) {
                if (!globalProperties.containsKey(key)) {
                    removeKeys.add(key);
                    updatedProperties.remove(key);
                }
            }
            // Goes through this class's own removeGlobalProperties, so removed keys raise a
            // separate onGlobalPropertiesRemoved event before any update event.
            if (removeKeys.size() > 0) {
                removeGlobalProperties(removeKeys.toArray(new String[removeKeys.size()]));
            }
            // If only removals happened and nothing is left in updatedProperties, the wrapped
            // updateGlobalProperties is never called and no update event fires.
            if (updatedProperties.size() > 0) {
                // The whole new map is written, not just the updated keys, while listeners below
                // are told only the updated keys.
                wrappedConfiguration.updateGlobalProperties(globalProperties);
                configMonitor.pause();
                try {
                    Set<String> valueSet = updatedProperties.keySet();
                    // Passes this decorator, not the wrapped configuration, as the source, unlike
                    // setGlobalProperty which passes wrappedConfiguration.
                    listenerDelegate
                            .onGlobalPropertiesUpdated(this, valueSet.toArray(new String[valueSet.size()]));
                } finally {
                    configMonitor.resume();
                }
            }
        }
    }

    /**
     * Notification only; the wrapped configuration is not modified.
     */
    public void updateServiceInstanceManager(ServiceInstanceManager setting) {
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstanceManager(setting);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * No duplicate check is made here; the event always fires once the wrapped add returns.
     */
    @Override
    public void addStorageSetting(StorageSetting storageSetting) {
        wrappedConfiguration.addStorageSetting(storageSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onStorageSettingAdded(storageSetting);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Besides any registered listeners, the constructor's TileStorageRemovedListener receives this
     * event for the same storage id.
     */
    @Override
    public void removeStorageSetting(String storageId) {
        wrappedConfiguration.removeStorageSetting(storageId);
        configMonitor.pause();
        try {
            listenerDelegate.onStorageSettingRemoved(storageId);
        } finally {
            configMonitor.resume();
        }
    }

    public void updateStorageSettings(List<StorageSetting> storageSettings) {

    }

    /**
     * 更新集群服务配置
     *
     * @param newClusterServiceConfig
     */
    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig newClusterServiceConfig) {
        // Null or unchanged input is ignored; listeners receive the value read back from the
        // wrapped configuration.
        if (newClusterServiceConfig != null &&
                !newClusterServiceConfig.equals(wrappedConfiguration.getClusterServiceConfig())) {
            wrappedConfiguration.updateClusterServiceConfig(newClusterServiceConfig);
            configMonitor.pause();
            try {
                listenerDelegate.onClusterServiceConfigUpdated(wrappedConfiguration.getClusterServiceConfig());
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Skips the update when an equal member info is already in the stored list, so only new or
     * changed entries raise an event.
     */
    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo clusterMemberInfo) {
        if (clusterMemberInfo != null && !wrappedConfiguration.getClusterMemberInfos().contains(clusterMemberInfo)) {
            wrappedConfiguration.updateClusterMemberInfo(clusterMemberInfo);
            configMonitor.pause();
            try {
                listenerDelegate.onClusterMemberInfoUpdated(clusterMemberInfo);
            } finally {
                configMonitor.resume();
            }
        }
    }

    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        if (hostInfo != null && !hostInfo.equals(wrappedConfiguration.getHostInfo())) {
            wrappedConfiguration.updateHostInfo(hostInfo);
            configMonitor.pause();
            try {
                listenerDelegate.onHostInfoUpdated(hostInfo);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * A plain read-through with no notification or monitor pause.
     */
    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        return wrappedConfiguration.getParticularInstancesOfClusterMembers();
    }


    /**
     * No existence check; the event fires with the given name even if nothing was removed.
     */
    @Override
    public void removeProviderSetting(String name) {
        wrappedConfiguration.removeProviderSetting(name);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSetting(name);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Renaming validation runs first; when oldName equals ps.name the clash check is skipped, so
     * an in-place edit never fails on its own name.
     */
    @Override
    public void updateProviderSetting(String oldName, ProviderSetting ps) throws InvalidConfigException {
        // Example: editing "a" into a setting named "b" while "b" already exists throws a 400
        // HttpException before anything is written.
        if (!oldName.equals(ps.name) && wrappedConfiguration.getProviderSetting(ps.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.providerSetting.name.exist",
                                                                   ps.name));
        }
        // oldName must name an existing provider setting, since its stored value is dereferenced
        // here; an identical setting returns without writing or notifying.
        if (wrappedConfiguration.getProviderSetting(oldName).equals(ps)) {
            return;
        }
        wrappedConfiguration.updateProviderSetting(oldName, ps);
        configMonitor.pause();
        try {
            listenerDelegate.onEditProviderSetting(oldName, ps);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Same rename-clash and no-change checks as updateProviderSetting, applied to provider setting
     * sets.
     */
    @Override
    public void updateProviderSettingSet(String oldName, ProviderSettingSet providerSettingSet) {
        if (!oldName.equals(providerSettingSet.name) && wrappedConfiguration
                .getProviderSettingSet(providerSettingSet.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource
                                            .getMessage("SaveConfigDecorator.providerSettingSet.name.exist",
                                                        providerSettingSet.name));
        }

        // oldName must exist, because the stored set is dereferenced for the equality check.
        if (wrappedConfiguration.getProviderSettingSet(oldName).equals(providerSettingSet)) {
            return;
        }
        wrappedConfiguration.updateProviderSettingSet(oldName, providerSettingSet);
        configMonitor.pause();
        try {
            listenerDelegate.onEditProviderSettingSet(oldName, providerSettingSet);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeProviderSettingSet(String name) {
        wrappedConfiguration.removeProviderSettingSet(name);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSettingSet(name);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Rejects a duplicate name with a 400 HttpException before the wrapped configuration is
     * touched; otherwise notifies synchronously.
     */
    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        if (wrappedConfiguration.getProviderSettingSet(providerSettingSet.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource
                                            .getMessage("SaveConfigDecorator.providerSettingSet.name.exist",
                                                        providerSettingSet.name));
        }
        wrappedConfiguration.addProviderSettingSet(providerSettingSet);
        configMonitor.pause();
        try {
            listenerDelegate.onAddProviderSettingSet(providerSettingSet);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Duplicate names are rejected with a 400 before writing; the event is always synchronous,
     * unlike addComponentSetting.
     */
    @Override
    public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        if (wrappedConfiguration.getComponentSettingSet(componentSettingSet.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource
                                            .getMessage("SaveConfigDecorator.componentSettingSet.name.exist",
                                                        componentSettingSet.name));
        }
        wrappedConfiguration.addComponentSettingSet(componentSettingSet);
        configMonitor.pause();
        try {
            listenerDelegate.onAddComponentSettingSet(componentSettingSet);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * No existence check; listeners get the name as given.
     */
    @Override
    public void removeComponentSettingSet(String name) {
        wrappedConfiguration.removeComponentSettingSet(name);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSettingSet(name);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Rename clash check, then an unchanged setting returns early; oldName must refer to an
     * existing component setting set.
     */
    @Override
    public void updateComponentSettingSet(String oldName, ComponentSettingSet cs) {
        if (!oldName.equals(cs.name) && wrappedConfiguration.getComponentSettingSet(cs.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.componentSettingSet.name.exist",
                                                                   cs.name));
        }
        if (wrappedConfiguration.getComponentSettingSet(oldName).equals(cs)) {
            return;
        }
        wrappedConfiguration.updateComponentSettingSet(oldName, cs);
        configMonitor.pause();
        try {
            listenerDelegate.onEditComponentSettingSet(oldName, cs);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeInterfaceSetting(String name) {
        wrappedConfiguration.removeInterfaceSetting(name);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveInterfaceSetting(name);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Name clashes are detected through getInstanceInfo rather than an interface lookup.
     */
    @Override
    public void updateInterfaceSetting(String oldName, InterfaceSetting is) {
        if (!oldName.equals(is.name) && wrappedConfiguration.getInstanceInfo(is.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.interfaceSetting.name.exist",
                                                                   is.name));
        }
        // The no-change test looks for an equal setting anywhere in the stored list rather than
        // only at oldName.
        if (wrappedConfiguration.listInterfaceSettings().contains(is)) {
            return;
        }
        wrappedConfiguration.updateInterfaceSetting(oldName, is);
        configMonitor.pause();
        try {
            listenerDelegate.onEditInterfaceSetting(oldName, is);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * The duplicate check runs before writing; the wrapped add, then logging, then notification,
     * in that order.
     */
    @Override
    public void addComponentSetting(ComponentSetting componentSetting) {
        if (wrappedConfiguration.getComponentSetting(componentSetting.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource
                                            .getMessage("SaveConfigDecorator.componentSetting.name.exist",
                                                        componentSetting.name));
        }
        wrappedConfiguration.addComponentSetting(componentSetting);

        logger.debug(instanceAccessResource.getMessage("ADD_COMPONENTS", componentSetting.name));
        // 有异步通知器时交给其执行，否则同步通知
        if (null != notifierBuilder) {
            // With a builder, notification is delegated to the AsyncConfigNotifier built for this
            // setting; the method may return before listeners finish, and no monitor pause happens
            // here.
            notifierBuilder.build(componentSetting)
                    .notify((listener, setting) -> listener.onComponentSettingAdded(componentSetting));
        } else {
            configMonitor.pause();
            try {
                listenerDelegate.onComponentSettingAdded(componentSetting);
            } finally {
                configMonitor.resume();
            }
        }

        logger.debug(instanceAccessResource.getMessage("ADD_COMPONENTS_SUCCESS", componentSetting.name));
    }

    /**
     * Always notifies, whether or not the name existed.
     */
    @Override
    public void removeComponentSetting(String name) {
        wrappedConfiguration.removeComponentSetting(name);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSetting(name);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Same rename-clash and no-change rules as updateComponentSettingSet; oldName must name an
     * existing component setting.
     */
    @Override
    public void updateComponentSetting(String oldName, ComponentSetting cs) {
        if (!oldName.equals(cs.name) && wrappedConfiguration.getComponentSetting(cs.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.componentSetting.name.exist",
                                                                   cs.name));
        }
        if (wrappedConfiguration.getComponentSetting(oldName).equals(cs)) {
            return;
        }
        wrappedConfiguration.updateComponentSetting(oldName, cs);
        configMonitor.pause();
        try {
            listenerDelegate.onEditComponentSetting(oldName, cs);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * The only add method that checks connectivity, and it does so after the duplicate check but
     * before writing.
     */
    @Override
    public void addProviderSetting(ProviderSetting ps) throws InvalidConfigException {
        if (wrappedConfiguration.getProviderSetting(ps.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.providerSetting.name.exist",
                                                                   ps.name));
        }
        // Throws InvalidConfigException when the checker reports disconnected, leaving the wrapped
        // configuration unchanged.
        checkConnected();
        wrappedConfiguration.addProviderSetting(ps);
        logger.debug(instanceAccessResource.getMessage("ADD_PROVIDER", ps.name));
        // 有异步通知器时交给其执行，否则同步通知
        if (null != notifierBuilder) {
            // Asynchronous path when synWriteConfig is not "true"; the synchronous branch below
            // pauses the monitor itself.
            notifierBuilder.build(ps).notify((listener, setting) -> listener.onAddProviderSetting(setting));
        } else {
            configMonitor.pause();
            try {
                listenerDelegate.onAddProviderSetting(ps);
            } finally {
                configMonitor.resume();
            }
        }

        logger.debug(instanceAccessResource.getMessage("ADD_PROVIDER_SUCCESS", ps.name));

    }

    /**
     * Succeeds when there is no checker; otherwise defers to isConnectedNow at call time.
     */
    private void checkConnected() throws InvalidConfigException {
        boolean connected = true;
        if (null != connectedChecker) {
            connected = connectedChecker.isConnectedNow();
        }
        if (!connected) {
            throw new InvalidConfigException("config not avilable now");
        }
    }

    /**
     * Duplicate names are detected via getInstanceInfo and rejected with a 400 before writing.
     */
    @Override
    public void addInterfaceSetting(InterfaceSetting is) {
        if (wrappedConfiguration.getInstanceInfo(is.name) != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    commonTypesResource.getMessage("SaveConfigDecorator.interfaceSetting.name.exist",
                                                                   is.name));
        }
        wrappedConfiguration.addInterfaceSetting(is);

        // Same asynchronous or synchronous choice as the other two add methods, but with no debug
        // logging around it.
        if (null != notifierBuilder) {
            notifierBuilder.build(is).notify((listener, setting) -> listener.onAddInterfaceSetting(setting));
        } else {
            configMonitor.pause();
            try {
                listenerDelegate.onAddInterfaceSetting(is);
            } finally {
                configMonitor.resume();
            }
        }

    }

    /**
     * Batch removal: the wrapped configuration removes the whole list, then one event carries the
     * same list to listeners.
     */
    @Override
    public void removeInterfaces(List<String> interfaceNames) {
        wrappedConfiguration.removeInterfaces(interfaceNames);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveInterfaces(interfaceNames);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeComponentSets(List<String> componentSetNames) {
        wrappedConfiguration.removeComponentSets(componentSetNames);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSets(componentSetNames);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeComponents(List<String> componentNames) {
        wrappedConfiguration.removeComponents(componentNames);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveComponents(componentNames);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeProviderSets(List<String> providerSetName) {
        wrappedConfiguration.removeProviderSets(providerSetName);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSets(providerSetName);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void removeProviders(List<String> providerNames) {
        wrappedConfiguration.removeProviders(providerNames);
        configMonitor.pause();
        try {
            listenerDelegate.onRemoveProviders(providerNames);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Settings are collected after the wrapped removal, so only instance names whose component
     * settings can still be found contribute to the event.
     */
    @Override
    public void removeServices(List<String> instanceNames) {
        wrappedConfiguration.removeServices(instanceNames);
        // One onUpdateServiceInstances event carries all affected settings, even when the list is
        // empty.
        List<Object> settings = collectComponentSettings(instanceNames);
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Shares the same event as removeServices and enableServices, so listeners must inspect the
     * settings to learn the new state.
     */
    @Override
    public void disableServices(List<String> instanceNames) {
        wrappedConfiguration.disableServices(instanceNames);
        List<Object> settings = collectComponentSettings(instanceNames);
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Collects settings after enabling, so listeners see the updated component settings.
     */
    @Override
    public void enableServices(List<String> instanceNames) {
        wrappedConfiguration.enableServices(instanceNames);
        List<Object> settings = collectComponentSettings(instanceNames);
        configMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Maps instance names to component names, looks up each as a component setting first and a
     * component setting set second, and drops names that match neither.
     */
    private List<Object> collectComponentSettings(List<String> instanceNames) {
        Set<Object> settings = new HashSet<>();
        // Null or empty input yields an empty list without calling ServerImplTool.
        if (null != instanceNames && instanceNames.size() > 0) {
            // Several instance names can map to one component; the HashSet keeps each resulting
            // setting once, so two instances of component "x" give one entry.
            for (String componentName : ServerImplTool.getComponentNamesFromInstanceNames(instanceNames)) {
                Object setting = wrappedConfiguration.getComponentSetting(componentName);
                if (null == setting) {
                    // A component setting shadows a component setting set of the same name.
                    setting = wrappedConfiguration.getComponentSettingSet(componentName);
                }
                if (null != setting) {
                    settings.add(setting);
                }
            }
        }

        // Copies the set into a list; element order is whatever the HashSet iteration gives.
        return new ArrayList<>(settings);
    }

    /**
     * Null or an unchanged token is ignored; otherwise the new token is stored and announced.
     */
    @Override
    public void updateServiceToken(String serviceToken) {
        if (serviceToken != null && !serviceToken.equals(wrappedConfiguration.getServiceToken())) {
            wrappedConfiguration.updateServiceToken(serviceToken);
            configMonitor.pause();
            try {
                listenerDelegate.onServiceTokenUpdated(serviceToken);
            } finally {
                configMonitor.resume();
            }
        }

    }


    /**
     * Skips null or equal settings; listeners receive the argument.
     */
    @Override
    public void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
        if (proxyAliasesSetting != null && !proxyAliasesSetting
                .equals(wrappedConfiguration.getProxyAliasesSetting())) {
            wrappedConfiguration.updateProxyAliasesSetting(proxyAliasesSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onProxyAliasesSettingUpdated(proxyAliasesSetting);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Same null and equality guard as the proxy methods.
     */
    @Override
    public void updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        if (relayServiceSetting != null && !relayServiceSetting
                .equals(wrappedConfiguration.getRelayServiceSetting())) {
            wrappedConfiguration.updateRelayServiceSetting(relayServiceSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onRelayServiceSetting(relayServiceSetting);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Skips null or unchanged config before storing and notifying.
     */
    @Override
    public void updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
        if (proxyNetworkSegmentConfig != null && !proxyNetworkSegmentConfig
                .equals(wrappedConfiguration.getProxyNetworkSegmentConfig())) {
            wrappedConfiguration.updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
            configMonitor.pause();
            try {
                listenerDelegate.onProxyNetworkSegmentConfigUpdated(proxyNetworkSegmentConfig);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Skips null or unchanged input; listeners receive the argument.
     */
    @Override
    @Deprecated
    public void updateIportalSetting(IportalSetting iportalSetting) {
        if (iportalSetting != null && !iportalSetting
                .equals(wrappedConfiguration.getIportalSetting())) {
            wrappedConfiguration.updateIportalSetting(iportalSetting);
            configMonitor.pause();
            try {
                listenerDelegate.onIportalSettingUpdated(iportalSetting);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * No null or equality check here or in the portal setting methods below; each call stores and
     * notifies unconditionally.
     */
    @Override
    public void updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {
        wrappedConfiguration.updateCustomDirectorySetting(customDirectorySetting);
        configMonitor.pause();
        try {
            listenerDelegate.onCustomDirectorySettingUpdated(customDirectorySetting);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateRegisterSetting(RegisterSetting registerSetting) {
        wrappedConfiguration.updateRegisterSetting(registerSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onRegisterSettingUpdated(registerSetting);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMap) {
        wrappedConfiguration.updateDefaultInternetBuildinMap(defaultInternetBuildinMap);
        configMonitor.pause();
        try {
            listenerDelegate.onDefaultInternetBuildinMapUpdated(defaultInternetBuildinMap);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateDepartmentSetting(IportalDepartmentSetting departmentSetting) {
        wrappedConfiguration.updateDepartmentSetting(departmentSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onDepartmentSettingUpdated(departmentSetting);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateGroupSetting(IportalGroupSetting groupSetting) {
        wrappedConfiguration.updateGroupSetting(groupSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onGroupSettingUpdated(groupSetting);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateIportalEmailNotifierSetting(IportalEmailNotifierSetting emailNotifierSetting) {
        wrappedConfiguration.updateIportalEmailNotifierSetting(emailNotifierSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onIportalEmailNotifierSettingUpdated(emailNotifierSetting);
        } finally {
            configMonitor.resume();
        }
    }

    @Override
    public void updateMapsSetting(IportalMapsSetting mapsSetting) {
        wrappedConfiguration.updateMapsSetting(mapsSetting);
        configMonitor.pause();
        try {
            listenerDelegate.onIportalMapsSettingUpdated(mapsSetting);
        } finally {
            configMonitor.resume();
        }
    }


    /**
     * Generic update keyed by node name; the same arguments go to the wrapped configuration and
     * then to the listener delegate.
     */
    @Override
    public void updateSetting(Object setting, String nodeName) {
        wrappedConfiguration.updateSetting(setting, nodeName);
        configMonitor.pause();
        try {
            listenerDelegate.updateSetting(setting, nodeName);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Forwards the sub-node names and types unchanged to both the wrapped configuration and the
     * listeners.
     */
    @Override
    public void updateSetting(Object setting, String nodeName, String[] subSettingNodeNames,
                              Class[] types) {
        wrappedConfiguration.updateSetting(setting, nodeName, subSettingNodeNames, types);
        configMonitor.pause();
        try {
            listenerDelegate.updateSetting(setting, nodeName, subSettingNodeNames, types);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Forwards parent path, aliases and attributes unchanged to both the wrapped configuration and
     * the listeners.
     */
    @Override
    public void updateSetting(String[] parentSettingNodeNames, Object setting, String nodeName, String[] aliasNames,
                              Class[] aliasTypes, Map<String, String> attributes) {
        wrappedConfiguration
                .updateSetting(parentSettingNodeNames, setting, nodeName, aliasNames, aliasTypes, attributes);
        configMonitor.pause();
        try {
            listenerDelegate
                    .updateSetting(parentSettingNodeNames, setting, nodeName, aliasNames, aliasTypes, attributes);
        } finally {
            configMonitor.resume();
        }
    }

    /**
     * Ignores null or unchanged config; listeners receive the argument.
     */
    @Override
    public void updateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        if (gisSiteConfig != null &&
            !gisSiteConfig.equals(wrappedConfiguration.getGISSiteConfig())) {
            wrappedConfiguration.updateGISSiteConfig(gisSiteConfig);
            configMonitor.pause();
            try {
                listenerDelegate.onUpdateGISSiteConfig(gisSiteConfig);
            } finally {
                configMonitor.resume();
            }
        }
    }

    /**
     * Consulted only by checkConnected, which only addProviderSetting calls.
     */
    protected interface ConfigConnectedChecker {
        boolean isConnectedNow();
    }

    /**
     * 移除存储配置时，将对应存储中的地图重命名
     */
    class TileStorageRemovedListener extends AbstractServerConfigurationListener {
        /**
         * Runs for every storage removal through this decorator, because the constructor registers
         * it on the delegate.
         */
        @Override
        public void onStorageSettingRemoved(String storageId) {
            // With no container instance there is nothing to rename, so the event is ignored.
            TileSourceContainer container = TileSourceContainer.getInstance();
            if (container == null) {
                return;
            }

            container.renameRandomly(storageId);
        }
    }

    /**
     * Static constants declared here are still initialized when the class loads, before any
     * instance method logs with them.
     */
    private static final ResourceManager instanceAccessResource = new ResourceManager(
            "resource.InstanceAccessRecordManager");
    /**
     * Used only for the debug lines around adding components and providers.
     */
    private static final LocLogger logger = LogUtil
            .getLocLogger(SaveConfigDecorator.class, com.torrerio.services.util.ResourceManager.getCommontypesResource());

    /**
     * Disposes the wrapped configuration only if it implements Disposable, then the notifier
     * builder if one was created.
     */
    @Override
    public void dispose() {
        if (wrappedConfiguration instanceof Disposable) {
            ((Disposable) wrappedConfiguration).dispose();
        }
        if(null != notifierBuilder) {
            notifierBuilder.dispose();
        }
    }

    /**
     * Returns null when the instance was built with the two-argument constructor.
     */
    protected ConfigConnectedChecker getConfigConnectedChecker() {
        return this.connectedChecker;
    }

}
