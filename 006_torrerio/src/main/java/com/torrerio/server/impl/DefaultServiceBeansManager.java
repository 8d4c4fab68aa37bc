/*
 * Keeps service settings in an in-memory MemoryConfig and turns them into live beans: providers (a
 * provider set is tracked as the names of its built members), components built from the providers
 * their setting lists, and one service instance per component and interface, keyed by the spelled
 * "component/interface" name and handed to the ServicesContainer once one is set. Each add, update
 * or remove writes config first and then disposes and rebuilds only the beans it touches.
 * Providers must exist before the components that look them up. Mutators are synchronized on the
 * manager, while the concurrent maps let the unsynchronized getters copy them at any time.
 */
package com.torrerio.server.impl;

import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceBeansManagerListener;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.providers.DatasourceDisConnectListener;
import com.torrerio.services.providers.WorkspaceDisConnectedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 服务 bean 的默认管理者：按设置创建提供者、组件和接口，把“组件名/接口名”的服务实例交给服务容器，
 * 设置变化时重建受影响的 bean。所管理的设置保存在内存配置中（getConfig）。
 */
public class DefaultServiceBeansManager implements ServiceBeansManager, Disposable, WorkspaceDisConnectedListener,
        DatasourceDisConnectListener {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultServiceBeansManager.class, resourceManager);
    /**
     * Matches ${name} where name is letters, digits or underscore; for "${HOME}/data" group 1 is
     * "HOME", while "${a.b}" is not matched and stays as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

    private ServiceBeanBuilder serviceBeanBuilder;
    private GeneralComponentContainer generalComponentContainer;
    /**
     * Holds the settings; each mutator writes here before disposing or building beans, and stop()
     * empties it.
     */
    private final MemoryConfig config = new MemoryConfig(null);
    /**
     * Built provider objects by setting name, provider set members included; buildProvider and
     * buildComponent look inner and component providers up here.
     */
    private final Map<String, Object> providers = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> components = new ConcurrentHashMap<String, Object>();
    /**
     * Provider set name to the names of members built without an exception; a set with no settings
     * maps to an empty list, so its name still resolves as a set.
     */
    private final Map<String, List<String>> providerSetMap = new ConcurrentHashMap<String, List<String>>();
    /**
     * Keyed by instanceName, which is the spelled name, so every lookup must build its key through
     * instanceName too.
     */
    private final Map<String, ServiceInstance> instances = new ConcurrentHashMap<String, ServiceInstance>();
    /**
     * A plain map guarded by locking on itself, because getGlobalProperties reads it without the
     * manager lock.
     */
    private final Map<String, String> globalProperties = new HashMap<String, String>();
    /**
     * Copy-on-write so listeners can be added or removed without the manager lock; dispose()
     * clears it.
     */
    private final List<ServiceBeansManagerListener> listeners = new CopyOnWriteArrayList<ServiceBeansManagerListener>();
    private ServicesContainer servicesContainer;
    private WorkspaceInfoGetter workspaceInfoGetter;
    private ServerConfigurationListener serverConfigurationListener;
    private long waitBuildTimeOut;

    /**
     * Uses a fresh builder and a DefaultGeneralComponentContainer.
     */
    public DefaultServiceBeansManager() {
        this(new ServiceBeanBuilder(), new DefaultGeneralComponentContainer());
    }

    public DefaultServiceBeansManager(ServiceBeanBuilder serviceBeanBuilder, GeneralComponentContainer container) {
        this.serviceBeanBuilder = serviceBeanBuilder;
        this.generalComponentContainer = container;
    }

    /**
     * 返回替换了占位符 ${name} 的属性副本。占位符先取环境变量，再取同一映射中的属性；都没有时保留原文并记录警告。
     */
    public static Map<String, String> replacePlaceholder(Map<String, String> properties) {
        // Keys are copied unchanged and each value gets its own empty set of names in progress; a
        // null map gives an empty, modifiable map.
        Map<String, String> result = new HashMap<String, String>();
        if (properties == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            result.put(entry.getKey(), replaceValue(entry.getValue(), properties, new HashSet<String>()));
        }
        return result;
    }

    private static String replaceValue(String value, Map<String, String> properties, Set<String> resolving) {
        // Values without "${", null included, come back as they are.
        if (value == null || value.indexOf("${") < 0) {
            return value;
        }
        Matcher matcher = PLACEHOLDER.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            // An environment variable wins over a property of the same name; an empty one counts
            // as unset and falls through to the properties.
            String replacement = System.getenv(name);
            // resolving.add fails for a name already being resolved on this path, which ends
            // cycles: with a="${b}" and b="${a}", resolving a reaches b, then a, then meets b
            // again, so a becomes the literal "${b}" and a warning is logged.
            if (StringUtils.isEmpty(replacement) && properties.containsKey(name) && resolving.add(name)) {
                replacement = replaceValue(properties.get(name), properties, resolving);
                // Removing the name after use lets a repeated placeholder, as in "${x}-${x}", be
                // resolved both times.
                resolving.remove(name);
            }
            if (StringUtils.isEmpty(replacement)) {
                logger.warn(resourceManager.getMessage(Resource.Variable_doesNot_Exit, name));
                // An unresolved placeholder keeps its original "${name}" text.
                replacement = matcher.group();
            }
            // quoteReplacement makes any $ or \ in the value literal rather than a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 选出 providers 中含有指定提供者（或提供者集）名称的组件设置。
     */
    public static class ComponentFilterByProviderName implements MemoryConfig.ElementFilter<ComponentSetting> {
        private final String providerName;

        public ComponentFilterByProviderName(String providerName) {
            this.providerName = providerName;
        }

        @Override
        public boolean accept(ComponentSetting element) {
            // Names are split and trimmed and must match exactly: providers "p1, p2" accepts "p2"
            // but not "p".
            return ArrayUtils.contains(splitNames(element.providers), providerName);
        }
    }

    // ---------------------------------------------------------------- lookups

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public Map<String, Object> listServiceInstances() {
        // A snapshot; later changes to instances do not show in it.
        return new HashMap<String, Object>(instances);
    }

    @Override
    public Map<String, Object> listAvailableServiceInstances() {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, ServiceInstance> entry : instances.entrySet()) {
            // An instance counts only when both isEnabled and isValied are true.
            if (entry.getValue().isEnabled() && entry.getValue().isValied()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Set<String> listAvailableServiceNames() {
        return new HashSet<String>(listAvailableServiceInstances().keySet());
    }

    @Override
    public Map<String, Object> getServiceInstances() {
        return listServiceInstances();
    }

    @Override
    public Map<String, Object> getAllComponents() {
        return new HashMap<String, Object>(components);
    }

    @Override
    public Map<String, Object> getAllProviders() {
        return new HashMap<String, Object>(providers);
    }

    @Override
    public Map<String, List<String>> getProviderSetMap() {
        // Each member list is copied as well, so callers cannot change the manager's lists.
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : providerSetMap.entrySet()) {
            result.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        return result;
    }

    @Override
    public List<String> getDisabledInstanceNames() {
        // Reads only config.listComponentSettings(), unlike allComponentSettings, which also
        // merges component sets; names are spelled like the instance keys.
        List<String> names = new ArrayList<String>();
        for (ComponentSetting setting : config.listComponentSettings()) {
            for (String interfaceName : splitNames(setting.disabledInterfaceNames)) {
                names.add(instanceName(setting.name, interfaceName));
            }
        }
        return names;
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        synchronized (globalProperties) {
            return new HashMap<String, String>(globalProperties);
        }
    }

    // ---------------------------------------------------------------- services

    @Override
    public synchronized void removeServices(String... instanceNames) {
        // Grouping by component lets each component setting be copied and written back once;
        // components not in config are skipped.
        Map<String, Collection<String>> byComponent = ServerImplTool.groupInterfaceNameByComponentName(instanceNames);
        for (Map.Entry<String, Collection<String>> entry : byComponent.entrySet()) {
            ComponentSetting setting = config.getComponentSetting(entry.getKey());
            if (setting == null) {
                continue;
            }
            ComponentSetting updated = setting.copy();
            // The names leave both the interface list and the disabled list, so a service added
            // again later does not start disabled.
            updated.interfaceNames = ServerImplTool.removeInterfaceNames(setting.interfaceNames, entry.getValue());
            updated.disabledInterfaceNames = ServerImplTool.removeInterfaceNames(setting.disabledInterfaceNames, entry.getValue());
            // Only config changes here; the component bean stays built and just the listed
            // instances are removed below.
            config.updateComponentSetting(setting.name, updated);
            for (String interfaceName : entry.getValue()) {
                removeInstance(instanceName(setting.name, interfaceName));
            }
        }
    }

    @Override
    public List<String> disableServices(String... serviceNames) {
        return changeEnabled(false, serviceNames);
    }

    @Override
    public List<String> enableServices(String... serviceNames) {
        return changeEnabled(true, serviceNames);
    }

    /**
     * 把接口名记入或移出组件的 disabledInterfaceNames，并由服务容器改变实例状态。返回状态有变化的服务名。
     */
    private synchronized List<String> changeEnabled(boolean enabled, String... serviceNames) {
        List<String> changed = new ArrayList<String>();
        if (serviceNames == null) {
            return changed;
        }
        for (String serviceName : serviceNames) {
            // StringUtils.split drops empty tokens, so "comp//rest" still gives two parts, while
            // "comp", "a/b/c" or null is skipped.
            String[] parts = StringUtils.split(serviceName, '/');
            if (parts == null || parts.length != 2) {
                continue;
            }
            ComponentSetting setting = config.getComponentSetting(parts[0]);
            if (setting == null) {
                continue;
            }
            // Services already in the asked state are skipped and not reported: enabling needs the
            // interface in the disabled list, disabling needs it absent.
            boolean disabledNow = ArrayUtils.contains(splitNames(setting.disabledInterfaceNames), parts[1]);
            if (disabledNow != enabled) {
                continue;
            }
            ComponentSetting updated = setting.copy();
            // The stored setting is copied and the copy written back, never changed in place.
            updated.disabledInterfaceNames = enabled
                    ? ServerImplTool.removeInterfaceNames(setting.disabledInterfaceNames, new String[] {parts[1]})
                    : ServerImplTool.addInterfaceNames(setting.disabledInterfaceNames, new String[] {parts[1]});
            config.updateComponentSetting(setting.name, updated);
            changed.add(serviceName);
        }
        // The container is told once, after all changes, with spelled names that match the
        // instance keys; the returned list keeps the names as given.
        if (!changed.isEmpty() && servicesContainer != null) {
            List<String> names = new ArrayList<String>();
            for (String serviceName : changed) {
                names.add(ChineseSpelling.getInstance().getSpelling(serviceName));
            }
            servicesContainer.checkEnabledUpdateAndNotify(enabled, names.toArray(new String[names.size()]));
        }
        return changed;
    }

    @Override
    public void setServicesContainer(ServicesContainer servicesContainer) {
        this.servicesContainer = servicesContainer;
    }

    @Override
    public ServicesContainer getServicesContainer() {
        return servicesContainer;
    }

    // ---------------------------------------------------------------- settings

    @Override
    public synchronized void addAllServiceSetting(List<ProviderSetting> providerSettings,
            List<ProviderSettingSet> providerSettingSets, List<InterfaceSetting> interfaceSettings,
            List<ComponentSetting> componentSettings, List<ComponentSettingSet> componentSettingSets) {
        // Order matters: providers, provider sets, interfaces, then components and component sets,
        // since building a component looks up built providers and configured interfaces. A
        // provider that fails to build is logged and the rest continue.
        for (ProviderSetting providerSetting : nullToEmpty(providerSettings)) {
            try {
                addProviderSetting(providerSetting);
            } catch (InvalidConfigException e) {
                logger.warn(Resource.ProviderCreateFailed, providerSetting.name, e.getMessage());
            }
        }
        for (ProviderSettingSet set : nullToEmpty(providerSettingSets)) {
            addProviderSettingSet(set);
        }
        for (InterfaceSetting interfaceSetting : nullToEmpty(interfaceSettings)) {
            // Goes to config directly, without the instance rebuild that addInterfaceSetting
            // performs.
            config.addInterfaceSetting(interfaceSetting);
        }
        for (ComponentSetting componentSetting : nullToEmpty(componentSettings)) {
            addComponentSetting(componentSetting);
        }
        for (ComponentSettingSet set : nullToEmpty(componentSettingSets)) {
            addComponentSettingSet(set);
        }
    }

    @Override
    public synchronized void addProviderSetting(ProviderSetting setting) throws InvalidConfigException {
        // The setting stays in config even if building throws.
        config.addProviderSetting(setting);
        try {
            buildProvider(setting);
        } finally {
            // Runs even when building fails, so dependent components are rebuilt without the
            // provider; the exception still reaches the caller.
            rebuildComponentsUsing(setting.name);
        }
    }

    @Override
    public synchronized void updateProviderSetting(String providerName, ProviderSetting newProviderSetting)
            throws InvalidConfigException {
        // like the config, an unknown name changes nothing (with lazy initialisation it is a provider not built yet)
        if (config.getProviderSetting(providerName) == null) {
            return;
        }
        // The old object is disposed before the new one is built under the new name, which may
        // differ from providerName.
        config.updateProviderSetting(providerName, newProviderSetting);
        disposeProvider(providerName);
        try {
            buildProvider(newProviderSetting);
            // 以它为内部提供者的提供者也要重建
            for (ProviderSetting outer : config.listProviderSettings()) {
                // Only outer providers currently built are rebuilt; buildProvider then picks up
                // the new inner object from providers.
                if (ArrayUtils.contains(outer.innerProviders, providerName) && providers.containsKey(outer.name)) {
                    disposeProvider(outer.name);
                    buildProvider(outer);
                }
            }
        } finally {
            // Both old and new names are passed so a renamed provider's components are found.
            rebuildComponentsUsing(providerName, newProviderSetting.name);
        }
    }

    @Override
    public void removeProviderSetting(String name) {
        removeProviderSetting(new String[] {name});
    }

    @Override
    public synchronized void removeProviderSetting(String... names) {
        // Null or empty input changes nothing.
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        for (String name : names) {
            config.removeProviderSetting(name);
            disposeProvider(name);
        }
        // Components are rebuilt once for all names, after every listed provider is gone.
        rebuildComponentsUsing(names);
        // Passes a copy of the providers still built to the general component container's
        // disposeUnusedGeneralProviders.
        generalComponentContainer.disposeUnusedGeneralProviders(new ArrayList<Object>(providers.values()));
    }

    @Override
    public synchronized void addProviderSettingSet(ProviderSettingSet providerSet) {
        config.addProviderSettingSet(providerSet);
        // Members that fail to build are logged inside buildProviderSet, so this method does not
        // throw for them.
        buildProviderSet(providerSet);
        // Components listing the set name are rebuilt with its members.
        rebuildComponentsUsing(providerSet.name);
    }

    @Override
    public synchronized void updateProviderSettingSet(String name, ProviderSettingSet content) {
        if (config.getProviderSettingSet(name) == null) {
            return;
        }
        config.updateProviderSetingSet(name, content);
        // Disposes the members recorded under the old name before the new set is built.
        disposeProviderSet(name);
        buildProviderSet(content);
        // Components using either the old or the new set name are rebuilt.
        rebuildComponentsUsing(name, content.name);
    }

    @Override
    public synchronized void removeProviderSettingSet(String... names) {
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        for (String name : names) {
            config.removeProviderSettingSet(name);
            disposeProviderSet(name);
        }
        rebuildComponentsUsing(names);
        generalComponentContainer.disposeUnusedGeneralProviders(new ArrayList<Object>(providers.values()));
    }

    @Override
    public synchronized void addComponentSetting(ComponentSetting componentSetting) {
        config.addComponentSetting(componentSetting);
        // buildComponent disposes any component and instances already under this name first.
        buildComponent(componentSetting);
    }

    @Override
    public synchronized void updateComponentSetting(String componentName, ComponentSetting newComponentSetting) {
        if (config.getComponentSetting(componentName) == null) {
            return;
        }
        config.updateComponentSetting(componentName, newComponentSetting);
        // Disposing under the old name matters on a rename, since buildComponent only clears the
        // new name.
        disposeComponent(componentName);
        buildComponent(newComponentSetting);
    }

    @Override
    public synchronized void removeComponentSetting(String... componentNames) {
        if (componentNames == null) {
            return;
        }
        for (String componentName : componentNames) {
            // disposeComponent does nothing for a name with no component or instances.
            config.removeComponentSetting(componentName);
            disposeComponent(componentName);
        }
    }

    @Override
    public synchronized void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        config.addComponentSettingSet(componentSettingSet);
        for (ComponentSetting setting : settingsOf(componentSettingSet)) {
            buildComponent(setting);
        }
    }

    @Override
    public synchronized void updateComponentSettingSet(String name, ComponentSettingSet newComponentSettingSet) {
        // The old set is read before the update because its members tell which components to
        // dispose; members dropped from the set go away and the rest are rebuilt.
        ComponentSettingSet old = config.getComponentSettingSet(name);
        if (old == null) {
            return;
        }
        config.updateComponentSettingSet(name, newComponentSettingSet);
        for (ComponentSetting setting : settingsOf(old)) {
            disposeComponent(setting.name);
        }
        for (ComponentSetting setting : settingsOf(newComponentSettingSet)) {
            buildComponent(setting);
        }
    }

    @Override
    public synchronized void removeComponentSettingSet(String... names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            ComponentSettingSet old = config.getComponentSettingSet(name);
            // Set names not in config are skipped.
            if (old == null) {
                continue;
            }
            config.removeComponentSettingSet(name);
            for (ComponentSetting setting : settingsOf(old)) {
                disposeComponent(setting.name);
            }
        }
    }

    @Override
    public synchronized void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        config.addInterfaceSetting(interfaceSetting);
        // Each component listing the interface is rebuilt whole, all its instances included.
        rebuildInstancesOfInterface(interfaceSetting.name);
    }

    @Override
    public synchronized void updateInterfaceSetting(String interfaceName, InterfaceSetting newInterfaceSetting) {
        if (config.getInterfaceSetting(interfaceName) == null) {
            return;
        }
        // Instances under the old name are removed while the component settings still list it; the
        // config update below renames it there.
        for (String componentName : componentsWithInterface(interfaceName)) {
            removeInstance(instanceName(componentName, interfaceName));
        }
        // renames the interface in the component settings too
        config.updateInterfaceSetting(interfaceName, newInterfaceSetting);
        rebuildInstancesOfInterface(newInterfaceSetting.name);
    }

    @Override
    public synchronized void removeInterfaceSetting(String... interfaceNames) {
        if (interfaceNames == null) {
            return;
        }
        for (String interfaceName : interfaceNames) {
            config.removeInterfaceSetting(interfaceName);
            // Only the instances go; the components stay built.
            for (String componentName : componentsWithInterface(interfaceName)) {
                removeInstance(instanceName(componentName, interfaceName));
            }
        }
    }

    /**
     * 替换占位符后保存全局属性；属性有变化时，已创建的提供者和组件按新属性重建。
     */
    @Override
    public synchronized void updateGlobalProperties(Map<String, String> newGlobalProperties) {
        // Placeholders are resolved before comparing, so the check is on final values.
        Map<String, String> replaced = replacePlaceholder(newGlobalProperties);
        boolean changed;
        synchronized (globalProperties) {
            changed = !globalProperties.equals(replaced);
            globalProperties.clear();
            globalProperties.putAll(replaced);
        }
        // Config and builder receive the values even when nothing changed; only the rebuild is
        // skipped.
        config.setProperties(replaced);
        serviceBeanBuilder.setGlobalProperties(replaced);
        if (!changed) {
            return;
        }
        // With nothing built there is nothing to rebuild; otherwise the log tells whether
        // providers, components or both will be rebuilt.
        if (providers.isEmpty() && components.isEmpty()) {
            logger.info(Resource.ServiceBeansManager_updatingGlobalProperties_NoBeanToBeRebuilt);
            return;
        }
        if (components.isEmpty()) {
            logger.info(Resource.ServiceBeansManager_updatingGlobalProperties_OnlyProviderToBeRebuilt);
        } else if (providers.isEmpty()) {
            logger.info(Resource.ServiceBeansManager_updatingGlobalProperties_OnlyComponentToBeRebuilt);
        } else {
            logger.info(Resource.ServiceBeansManager_updatingGlobalProperties_ProviderAndComponentToBeRebuilt);
        }
        // rebuildAll rebuilds only beans already built, through the builder that now holds the new
        // properties.
        rebuildAll();
    }

    // ---------------------------------------------------------------- life cycle and wiring

    @Override
    public synchronized void stop() {
        // Teardown runs from the outside in: instances, components, provider sets, then remaining
        // providers, so nothing is disposed while a bean built from it is still registered. Key
        // sets are copied because the dispose helpers remove entries.
        for (String name : new ArrayList<String>(instances.keySet())) {
            removeInstance(name);
        }
        for (String name : new ArrayList<String>(components.keySet())) {
            disposeComponent(name);
        }
        for (String name : new ArrayList<String>(providerSetMap.keySet())) {
            disposeProviderSet(name);
        }
        for (String name : new ArrayList<String>(providers.keySet())) {
            disposeProvider(name);
        }
        // An empty list says no providers remain in use.
        generalComponentContainer.disposeUnusedGeneralProviders(Collections.emptyList());
        // Config is cleared last, component sets before components and provider sets before
        // providers.
        config.clearComponentSets();
        config.clearComponents();
        config.clearInterfaces();
        config.clearProviderSets();
        config.clearProviders();
    }

    @Override
    public void dispose() {
        // Not synchronized itself; stop() takes the manager lock.
        stop();
        listeners.clear();
    }

    @Override
    public void setWaitBuildTimeOut(long waitBuildTimeOut) {
        this.waitBuildTimeOut = waitBuildTimeOut;
    }

    @Override
    public void setServerConfigurationListeners(ServerConfigurationListener listener) {
        this.serverConfigurationListener = listener;
    }

    @Override
    public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        this.workspaceInfoGetter = workspaceInfoGetter;
    }

    @Override
    public void addListener(ServiceBeansManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ServiceBeansManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * 工作空间断开：用到这些提供者的服务实例置为失败。
     */
    @Override
    public <T> void onDisConnected(List<T> unPingProviders) {
        // Null or empty input does nothing.
        if (unPingProviders == null || unPingProviders.isEmpty()) {
            return;
        }
        logger.info(Resource.ServiceBeansManager_onDisConnected);
        Set<String> providerNames = new HashSet<String>();
        for (Map.Entry<String, Object> entry : providers.entrySet()) {
            for (T provider : unPingProviders) {
                // Providers are matched by identity against the built objects to learn their
                // names.
                if (provider == entry.getValue()) {
                    providerNames.add(entry.getKey());
                }
            }
        }
        for (String providerName : providerNames) {
            // Components are found by the provider names written in their setting; matching
            // instances are marked failed, not removed or rebuilt.
            for (ComponentSetting setting : componentsUsing(providerName)) {
                for (String interfaceName : splitNames(setting.interfaceNames)) {
                    ServiceInstance instance = instances.get(instanceName(setting.name, interfaceName));
                    if (instance != null) {
                        instance.setStatusTOFailed();
                    }
                }
            }
        }
    }

    @Override
    public <T> void onDatasourceDisConnected(Workspace workspace, Datasource datasource) {
        // Only logged; no instance changes state.
        logger.info(Resource.ServiceBeansManager_onDatasourceDisConnected);
    }

    // ---------------------------------------------------------------- building

    private void buildProvider(ProviderSetting setting) throws InvalidConfigException {
        // A disabled setting builds nothing.
        if (!setting.enabled) {
            return;
        }
        List<Object> innerProviders = null;
        // Null inner names pass null to the builder; otherwise inner providers must already be
        // built, and missing ones are skipped with a warning, so the outer is built with fewer
        // inners.
        if (setting.innerProviders != null) {
            innerProviders = new ArrayList<Object>();
            for (String innerName : setting.innerProviders) {
                Object inner = providers.get(innerName);
                if (inner == null) {
                    logger.warn(Resource.ProviderNotExist);
                    continue;
                }
                innerProviders.add(inner);
            }
        }
        Object provider = serviceBeanBuilder.buildProvider(setting, innerProviders, false);
        // Putting a new object under an existing name disposes the old one, unless the builder
        // returned the same instance.
        Object old = providers.put(setting.name, provider);
        if (old != null && old != provider) {
            disposeObject(old);
        }
    }

    private void buildProviderSet(ProviderSettingSet set) {
        List<String> names = new ArrayList<String>();
        if (set.settings != null) {
            for (ProviderSetting setting : set.settings) {
                try {
                    // A disabled member returns without building yet is still listed;
                    // buildComponent skips names absent from providers.
                    buildProvider(setting);
                    names.add(setting.name);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
                }
            }
        }
        // Stored even when empty, so buildComponent treats the name as a set.
        providerSetMap.put(set.name, names);
    }

    /**
     * 创建组件及其服务实例；组件创建失败时各接口的实例以失败状态登记。
     */
    private void buildComponent(ComponentSetting setting) {
        // Always disposes first, so calling this rebuilds; a disabled setting ends with no
        // component and no instances.
        disposeComponent(setting.name);
        if (!setting.enabled) {
            return;
        }
        List<Object> componentProviders = new ArrayList<Object>();
        for (String name : splitNames(setting.providers)) {
            // A name that is both a provider and a provider set resolves as the set, expanding to
            // its built members; unknown names are logged and skipped.
            if (providers.containsKey(name) && !providerSetMap.containsKey(name)) {
                componentProviders.add(providers.get(name));
            } else if (providerSetMap.containsKey(name)) {
                for (String member : providerSetMap.get(name)) {
                    if (providers.containsKey(member)) {
                        componentProviders.add(providers.get(member));
                    }
                }
            } else {
                logger.warn(Resource.ProviderNotExist);
            }
        }
        // A null component is not stored, but its instances are still registered below.
        Object component = serviceBeanBuilder.buildComponent(setting, componentProviders, null);
        if (component != null) {
            components.put(setting.name, component);
        }
        buildInstances(setting, component);
    }

    private void buildInstances(ComponentSetting setting, Object component) {
        String[] disabled = splitNames(setting.disabledInterfaceNames);
        // The provider settings the component lists, passed to getCommonsComponent for each
        // interface.
        List<ProviderSetting> providerSettings = ServerImplTool.getProviderSettings(setting.providers, config);
        for (String interfaceName : splitNames(setting.interfaceNames)) {
            InterfaceSetting interfaceSetting = config.getInterfaceSetting(interfaceName);
            // Interfaces with no setting in config get no instance.
            if (interfaceSetting == null) {
                continue;
            }
            String name = instanceName(setting.name, interfaceName);
            DefaultServiceInstance instance = new DefaultServiceInstance(name, setting.name, interfaceName, false, setting.alias);
            instance.setComponentType(setting.type);
            instance.setInterfaceType(interfaceSetting.type);
            // Enabled unless listed in the component's disabled interface names.
            instance.setEnabled(!ArrayUtils.contains(disabled, interfaceName));
            // Without a component the instance gets no servlet and no components.
            if (component != null) {
                List<Object> commonComponents = generalComponentContainer.getCommonsComponent(setting, providerSettings, interfaceSetting);
                List<Object> interfaceComponents = new ArrayList<Object>();
                interfaceComponents.add(component);
                // The component comes first, followed by the common components.
                interfaceComponents.addAll(commonComponents);
                try {
                    instance.setServlet(serviceBeanBuilder.buildInterface(interfaceSetting));
                    instance.setInterfaceContext(new DefaultInterfaceContext(interfaceSetting, interfaceComponents,
                            serviceBeanBuilder.getGlobalProperties()));
                    instance.setComponents(interfaceComponents);
                    instance.setCommonComponents(commonComponents);
                } catch (InvalidConfigException | RuntimeException e) {
                    logger.warn(Resource.InterfaceCreateFailed);
                    logger.debug(e.getMessage(), e);
                }
            }
            // 没有 servlet 的实例在容器初始化时置为失败状态
            removeInstance(name);
            // Any earlier instance of this name was just removed, disposed and taken out of the
            // container, so the container never keeps a stale one.
            instances.put(name, instance);
            // Before a container is set, instances live only in the map.
            if (servicesContainer != null) {
                servicesContainer.addService(instance);
            }
        }
        logger.debug(resourceManager.getMessage(Resource.InstanceCreated.name()) + ": " + setting.name);
    }

    private void rebuildAll() {
        // Names are copied before disposing, since dispose removes them; only beans that existed
        // before are rebuilt.
        List<String> setNames = new ArrayList<String>(providerSetMap.keySet());
        List<String> providerNames = new ArrayList<String>(providers.keySet());
        // Standalone providers first, then sets, then components, so each component gets the new
        // provider objects.
        for (ProviderSetting setting : config.listProviderSettings()) {
            if (providerNames.contains(setting.name)) {
                disposeProvider(setting.name);
                try {
                    buildProvider(setting);
                } catch (InvalidConfigException e) {
                    logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
                }
            }
        }
        for (String setName : setNames) {
            ProviderSettingSet set = config.getProviderSettingSet(setName);
            disposeProviderSet(setName);
            // A set no longer in config is disposed and not rebuilt.
            if (set != null) {
                buildProviderSet(set);
            }
        }
        for (ComponentSetting setting : allComponentSettings()) {
            // Only components currently held in components are rebuilt.
            if (components.containsKey(setting.name)) {
                buildComponent(setting);
            }
        }
    }

    /**
     * 重建（已创建的，或创建失败而有失败实例的）用到这些提供者或提供者集的组件。
     */
    private void rebuildComponentsUsing(String... providerNames) {
        Set<ComponentSetting> toRebuild = new LinkedHashSet<ComponentSetting>();
        // Duplicate names are dropped, e.g. an update that keeps its name passes it twice.
        for (String providerName : new LinkedHashSet<String>(Arrays.asList(providerNames))) {
            toRebuild.addAll(componentsUsing(providerName));
        }
        for (ComponentSetting setting : toRebuild) {
            // Components never built and without instances are left alone.
            if (components.containsKey(setting.name) || hasInstances(setting)) {
                buildComponent(setting);
            }
        }
    }

    private void rebuildInstancesOfInterface(String interfaceName) {
        // Every component listing the interface is built, even one not built before.
        for (ComponentSetting setting : allComponentSettings()) {
            if (ArrayUtils.contains(splitNames(setting.interfaceNames), interfaceName)) {
                buildComponent(setting);
            }
        }
    }

    private List<ComponentSetting> componentsUsing(String providerName) {
        List<ComponentSetting> result = new ArrayList<ComponentSetting>();
        ComponentFilterByProviderName filter = new ComponentFilterByProviderName(providerName);
        for (ComponentSetting setting : allComponentSettings()) {
            if (filter.accept(setting)) {
                result.add(setting);
            }
        }
        return result;
    }

    private List<String> componentsWithInterface(String interfaceName) {
        // Returns raw component names; callers pass them through instanceName.
        List<String> result = new ArrayList<String>();
        for (ComponentSetting setting : allComponentSettings()) {
            if (ArrayUtils.contains(splitNames(setting.interfaceNames), interfaceName)) {
                result.add(setting.name);
            }
        }
        return result;
    }

    /**
     * 单独的组件设置和组件集中的组件设置。
     */
    private List<ComponentSetting> allComponentSettings() {
        // Keyed by name: a set member named like a standalone setting replaces it, keeps the first
        // position, and the set's copy is used.
        Map<String, ComponentSetting> result = new LinkedHashMap<String, ComponentSetting>();
        for (ComponentSetting setting : config.listComponentSettings()) {
            result.put(setting.name, setting);
        }
        for (ComponentSettingSet set : config.listComponentSettingSets()) {
            for (ComponentSetting setting : settingsOf(set)) {
                result.put(setting.name, setting);
            }
        }
        return new ArrayList<ComponentSetting>(result.values());
    }

    /**
     * 组件集中的组件；组件未写接口时取组件集的接口设置。
     */
    private static List<ComponentSetting> settingsOf(ComponentSettingSet set) {
        List<ComponentSetting> result = new ArrayList<ComponentSetting>();
        if (set == null || set.settings == null) {
            return result;
        }
        for (ComponentSetting setting : set.settings) {
            if (setting == null) {
                continue;
            }
            // Copied so filling in defaults never changes the stored setting: a member with empty
            // interfaceNames takes the set's value as is, and the disabled list is filled the same
            // way only when the member's own is empty.
            ComponentSetting copy = setting.copy();
            if (StringUtils.isEmpty(copy.interfaceNames)) {
                copy.interfaceNames = set.interfaceNames;
            }
            if (StringUtils.isEmpty(copy.disabledInterfaceNames)) {
                copy.disabledInterfaceNames = set.disabledInterfaceNames;
            }
            result.add(copy);
        }
        return result;
    }

    private boolean hasInstances(ComponentSetting setting) {
        // Catches components whose build gave null but whose instances were still registered.
        for (String interfaceName : splitNames(setting.interfaceNames)) {
            if (instances.containsKey(instanceName(setting.name, interfaceName))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- disposing

    private void removeInstance(String name) {
        // Removed from the map first, then from the container, then disposed; unknown names do
        // nothing.
        ServiceInstance old = instances.remove(name);
        if (old == null) {
            return;
        }
        if (servicesContainer != null) {
            servicesContainer.removeService(name);
        }
        old.dispose();
    }

    private void disposeComponent(String componentName) {
        List<String> names = new ArrayList<String>();
        // Keys come from instanceName, so the prefix is the spelled component name plus "/":
        // component "a" matches "a/rest" but not "ab/rest". Names are collected before removal.
        String prefix = ChineseSpelling.getInstance().getSpelling(componentName) + "/";
        for (String name : instances.keySet()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        for (String name : names) {
            removeInstance(name);
        }
        // The component object is disposed after its instances.
        Object component = components.remove(componentName);
        if (component != null) {
            logger.info(Resource.ServiceBeansManager_disposeComponent);
            disposeObject(component);
        }
    }

    private void disposeProvider(String providerName) {
        // Does nothing when no provider is built under the name.
        Object provider = providers.remove(providerName);
        if (provider != null) {
            logger.info(Resource.ServiceBeansManager_disposeProvider);
            disposeObject(provider);
        }
    }

    private void disposeProviderSet(String setName) {
        // Each member recorded for the set is disposed and removed from providers.
        List<String> members = providerSetMap.remove(setName);
        if (members != null) {
            for (String member : members) {
                disposeProvider(member);
            }
        }
    }

    private static void disposeObject(Object bean) {
        // Both cleanups run on the same bean; a runtime exception is logged so the caller's loop
        // continues, though one thrown by dispose skips destroyHttpServlet.
        try {
            if (bean instanceof Disposable) {
                ((Disposable) bean).dispose();
            }
            ServerImplTool.destroyHttpServlet(bean);
        } catch (RuntimeException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- names

    private static String instanceName(String componentName, String interfaceName) {
        // Component "c" and interface "rest" give "c/rest"; the whole name goes through
        // ChineseSpelling, and a debug line notes when it changed.
        String name = componentName + "/" + interfaceName;
        String spelled = ChineseSpelling.getInstance().getSpelling(name);
        if (!StringUtils.equals(name, spelled)) {
            logger.debug(resourceManager.getMessage(Resource.InstanceNameIncludeChinese.name()) + ": " + name);
        }
        return spelled;
    }

    private static String[] splitNames(String names) {
        // Null gives an empty array; each name is trimmed, so spaces around separators are
        // dropped.
        String[] result = StringUtils.split(names, ServerImplTool.SEPARATOR_CHAR);
        if (result == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }

    private static <T> List<T> nullToEmpty(List<T> list) {
        // Lets addAllServiceSetting loop over null lists.
        return list == null ? Collections.<T>emptyList() : list;
    }
}
