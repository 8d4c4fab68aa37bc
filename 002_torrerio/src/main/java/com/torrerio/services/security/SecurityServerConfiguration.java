/*
 * Decorates a ServerConfiguration so that every read, change and removal is checked against the
 * current Shiro subject before the wrapped configuration is used. Single-item getters, updates and
 * removals first call checkView, checkEdit or checkAdmin, which throw UnauthorizedException on
 * denial. List getters return only the entries the subject may view, and add/update methods
 * quietly strip referenced interfaces, providers or components the subject cannot view, logging a
 * warning for each. Every check formats a permission string like type:operation:type^name and asks
 * the subject returned by getSubject. While securityEnabled is false, set through
 * onEnabledModified, all checks pass and all lists come back unfiltered.
 */
package com.torrerio.services.security;

import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationWrapper;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.UnauthorizedException;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

/**
 * 安全改造之后的ServerConfiguration,让ServerConfiguration具有验证服务的能力
 *
 */
public class SecurityServerConfiguration extends ServerConfigurationWrapper implements ServerConfiguration,
        SecurityEnabledListener {

    /**
     * Role list passed to hasAllRoles by checkAdmin; the list getters test the same ADMIN literal
     * separately through hasRole to skip filtering.
     */
    private static final List<String> ADMIN_ROLES = Collections.singletonList("ADMIN");
    /**
     * Supplies the single UnauthorizedException message; operationResourceManager reads the same
     * bundle and formats the warnings logged when names are stripped.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("resource.securityManageResources");
    private static final LocLogger logger = LogUtil.getOperationLocLogger(SecurityServerConfiguration.class, operationResourceManager);
    /**
     * Same object that is handed to the super constructor; every override forwards to this field
     * directly, and getInstanceWithoutSecurity exposes it to bypass all checks.
     */
    private ServerConfiguration delegate;
    /**
     * Starts false, so until onEnabledModified(true) arrives every check helper returns without
     * asking the subject and every list getter returns the delegate's list as is.
     */
    private boolean securityEnabled = false;

    public SecurityServerConfiguration(ServerConfiguration toDecorator) {
        super(toDecorator);
        this.delegate = toDecorator;
    }

    /*---------------------------------------------------------- 常用工具方法 : 获取当前session主题，权限验证等------------------------*/

    private static String joinNames(Set<String> names) {
        // Joins and normalises spacing around commas, e.g. {"a ", " b"} gives "a , b", and the
        // regex turns that into "a,b"; an empty set gives "". Order follows the set's iteration,
        // not the order of the original string.
        return StringUtils.join(names, ',').trim().replaceAll("\\s*,\\s*", ",");
    }

    /**
     * Lower-cased into the second segment of each permission string, so a check asks for either
     * view or edit.
     */
    private enum OperateType {
        VIEW, EDIT
    }

    /**
     * Takes the SecurityManager bound to the calling thread and installs it as the static
     * SecurityUtils manager, so getSubject resolves the subject for this thread's request.
     */
    private static Subject getSubject() {
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager != null) {
            SecurityUtils.setSecurityManager(securityManager);
            Subject subject = SecurityUtils.getSubject();
            return subject;
        }
        // Reached when the thread has no bound SecurityManager; list getters that call getSubject
        // before testing securityEnabled end up here even while security is off.
        throw new IllegalStateException("SecurityServerConfiguration.getSubject.SecurityManager.null");
    }

    /**
     * 判断是否有权限
     */
    private static boolean isPermitted(Subject subject, InstanceResourceType resourceType, OperateType operate,
            String resourceName) {
        // All three arguments are required; an empty name, null type or null operation is rejected
        // before any permission string is built.
        if (StringUtils.isEmpty(resourceName)) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resource.name.empty");
        }
        if (resourceType == null) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceType.empty");
        }

        if (operate == null) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resource.operate.empty");
        }
        // For type PROVIDER, VIEW and name p1 this gives "provider:view:provider^p1", which
        // Shiro's isPermitted then matches against the subject's granted permissions.
        String partern = "%s:%s:%s^%s";
        if (InstanceResourceType.INSTANCE.equals(resourceType)) {
            String[] permissionString = new String[2];
            // Instance names are expected as owner/interface. The first part decides whether the
            // owner is a component set or a plain component, and the second part is used for the
            // denied-interface test.
            String[] resourceNames = resourceName.split("/");
            // 实例的权限由其对应的component[set]权限决定
            String permissionInstance =
                    Manager.getInstance().getServerConfiguration().getComponentSettingSet(resourceNames[0]) != null
                            ? InstanceResourceType.COMPONENTSET.name().toLowerCase()
                            : InstanceResourceType.COMPONENT.name().toLowerCase();
            // Example: for "cs1/ifA" with cs1 a registered component set and operation EDIT, this
            // yields "componentset:edit:componentset^cs1".
            permissionString[0] =
                    String.format(partern, permissionInstance, operate.name().toLowerCase(), permissionInstance,
                            resourceNames[0]);

            // 实例的服务拥有非查看权限，又禁止查看服务权限，最终会被判断为不具有权限
            String permissionInterface =
                    InstanceResourceType.INTERFACE.name().toLowerCase();
            // 对于服务实例，禁止其对应的服务访问，则拦截
            permissionString[1] =
                    "denied:"
                    + String.format(partern, permissionInterface, OperateType.VIEW.name().toLowerCase(),
                            permissionInterface,
                            resourceNames[1]);
            // Permitted only when the owner permission is granted and the denied-view rule for the
            // interface is not. With "cs1/ifA", a subject holding
            // "denied:interface:view:interface^ifA" is refused even with full rights on cs1,
            // because that test always uses view.
            return subject.isPermitted(permissionString[0]) && !subject.isPermitted(permissionString[1]);
        }
        // Every non-instance type checks its own name directly, e.g. COMPONENTSET with VIEW and
        // cs1 gives "componentset:view:componentset^cs1".
        String permissionNameString = resourceType.name().toLowerCase();
        return subject.isPermitted(String.format(partern, permissionNameString, operate.name().toLowerCase(),
                permissionNameString, resourceName));
    }

    private static boolean[] isPermittedEach(Subject subject, InstanceResourceType resourceType, OperateType operate,
            String... resourcesNames) {
        // An empty or null array is rejected, so callers that filter lists must skip this path
        // when the list is empty.
        if (ArrayUtils.isEmpty(resourcesNames)) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceNames.empty");
        }
        // Results are parallel to the input: permissions[i] answers resourcesNames[i].
        // filterInterfaceNames and filterViewableInstances rely on this index match.
        boolean[] permissions = new boolean[resourcesNames.length];
        for (int i = 0; i < resourcesNames.length; i++) {
            permissions[i] = isPermitted(subject, resourceType, operate, resourcesNames[i]);
        }
        return permissions;
    }

    /*---------------------------------------------------------- 覆盖的方法 ------------------------*/
    @Override
    public void onEnabledModified(boolean isEnabled) {
        // Only writer of securityEnabled; the new value affects the very next call on this object.
        this.securityEnabled = isEnabled;
    }

    @Override
    public void addStorageSetting(StorageSetting setting) {
        // Storage, host and restart changes need the ADMIN role instead of a per-resource
        // permission. The check comes before the delegate call, so a denied caller changes
        // nothing.
        checkAdmin();
        this.delegate.addStorageSetting(setting);
    }

    @Override
    public void removeStorageSetting(String storageID) {
        checkAdmin();
        this.delegate.removeStorageSetting(storageID);
    }

    @Override
    public void updateStorageSettings(List<StorageSetting> storageSettings) {
        checkAdmin();
        this.delegate.updateStorageSettings(storageSettings);
    }

    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        checkAdmin();
        this.delegate.updateHostInfo(hostInfo);
    }

    @Override
    public InstanceInfo getInstanceInfo(String instanceName) {
        // Runs the instance rule in isPermitted, so the name must contain the owner/interface
        // separator when security is on.
        checkView(InstanceResourceType.INSTANCE, instanceName);
        return this.delegate.getInstanceInfo(instanceName);
    }

    @Override
    public List<InstanceInfo> getAllInstanceInfos() {
        final List<InstanceInfo> instanceInfos = this.delegate.getAllInstanceInfos();
        // 如果关闭了安全性或列表为空，则不过滤
        if (!this.securityEnabled || instanceInfos.isEmpty()) {
            // Even without filtering, every instance gets its authorizeSetting assigned, which
            // changes the objects inside the delegate's list.
            applyAuthorisations(instanceInfos);
            return instanceInfos;
        }

        // 只保留有查看权限的实例
        final List<InstanceInfo> resultInstances = filterViewableInstances(instanceInfos);
        // The filtered result is a new LinkedList; authorisations are applied after filtering, so
        // only the visible instances are touched.
        applyAuthorisations(resultInstances);
        return resultInstances;
    }

    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        final List<InstanceInfo> instanceInfos = this.delegate.getParticularInstancesOfClusterMembers();
        // Same rule as getAllInstanceInfos. The empty test matters because filterViewableInstances
        // would pass an empty name array to arePermitted, which throws.
        if (!this.securityEnabled || instanceInfos.isEmpty()) {
            applyAuthorisations(instanceInfos);
            return instanceInfos;
        }
        List<InstanceInfo> result = filterViewableInstances(instanceInfos);
        applyAuthorisations(result);
        return result;
    }

    private void applyAuthorisations(List<InstanceInfo> instanceInfos) {
        // Authorisations are keyed by instance name. An instance missing from the map gets a
        // PRIVATE setting with null other fields, so every returned instance carries a non-null
        // authorizeSetting.
        final Map<String, AuthorizeSetting> m = Manager.getInstance().getInstanceAuthorisations();
        IterableUtil.iterate(instanceInfos, new IterableUtil.Visitor<InstanceInfo>() {
            @Override
            public boolean visit(InstanceInfo instance) {
                AuthorizeSetting as = m.get(instance.name);
                if (as != null) {
                    instance.authorizeSetting = as;
                } else {
                    instance.authorizeSetting = new AuthorizeSetting(AuthorizeType.PRIVATE, null, null);
                }
                return false;
            }
        });

    }

    private List<InstanceInfo> filterViewableInstances(List<InstanceInfo> instanceInfos) {
        // First pass collects names in iteration order, so the boolean array from arePermitted
        // lines up with the second pass over the same list.
        Iterator<InstanceInfo> iterator = instanceInfos.iterator();
        List<String> resourceNames = new LinkedList<String>();
        while (iterator.hasNext()) {
            resourceNames.add(iterator.next().name);
        }

        // One permission answer per instance; arePermitted returns all true when security is off.
        boolean[] isPermittedEach =
                arePermitted(InstanceResourceType.INSTANCE, OperateType.VIEW,
                        resourceNames.toArray(new String[resourceNames.size()]));
        List<InstanceInfo> result = new LinkedList<InstanceInfo>();
        int index = 0;
        // index advances once per element in the same order as the first pass. Example: names [a,
        // b, c] with answers [true, false, true] keep a and c.
        for (iterator = instanceInfos.iterator(); iterator.hasNext();) {
            InstanceInfo next = iterator.next();
            if (isPermittedEach[index++]) {
                result.add(next);
            }
        }
        return result;
    }

    @Override
    public List<ComponentSetting> listComponentSettings() {
        List<ComponentSetting> componentSettings = this.delegate.listComponentSettings();
        Subject subject = getSubject();
        // The subject is fetched before these tests, so a thread without a SecurityManager fails
        // here even with security off. Admins and the global ignore flag get the full list.
        if (!this.securityEnabled || componentSettings.isEmpty() || Tool.isIgnoreServicePermission()
                || subject.hasRole("ADMIN")) {
            return componentSettings;
        }

        List<ComponentSetting> result = new ArrayList<ComponentSetting>();
        for (ComponentSetting componentSetting : componentSettings) {
            if (isPermitted(subject, InstanceResourceType.COMPONENT, OperateType.VIEW, componentSetting.name)) {
                result.add(componentSetting);
            }
        }
        return result;
    }

    @Override
    public List<ServiceSettingInfo> getAllServiceSettings() {
        // Each service setting is checked as a COMPONENT by its name, using the same bypass rules
        // as listComponentSettings.
        List<ServiceSettingInfo> componentSettings = this.delegate.getAllServiceSettings();
        Subject subject = getSubject();
        if (!this.securityEnabled || componentSettings.isEmpty() || Tool.isIgnoreServicePermission()
                || subject.hasRole("ADMIN")) {
            return componentSettings;
        }
        List<ServiceSettingInfo> result = new ArrayList<ServiceSettingInfo>();
        for (ServiceSettingInfo componentSetting : componentSettings) {
            // Only names with component view permission are kept; order among the kept entries is
            // preserved.
            if (isPermitted(subject, InstanceResourceType.COMPONENT, OperateType.VIEW, componentSetting.name)) {
                result.add(componentSetting);
            }
        }
        return result;
    }

    @Override
    public ComponentSetting getComponentSetting(String componentName) {
        checkView(InstanceResourceType.COMPONENT, componentName);
        return this.delegate.getComponentSetting(componentName);
    }

    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        List<ComponentSettingSet> componentSettingSets = this.delegate.listComponentSettingSets();
        Subject subject = getSubject();
        if (!this.securityEnabled || componentSettingSets.isEmpty() || Tool.isIgnoreServicePermission()
                || subject.hasRole("ADMIN")) {
            return componentSettingSets;
        }
        List<ComponentSettingSet> availableComponentsetsettings = new ArrayList<ComponentSettingSet>();
        for (ComponentSettingSet componentsetsetting : componentSettingSets) {
            // Component sets are checked against componentset permissions, not the component
            // permissions of their members.
            if (isPermitted(subject, InstanceResourceType.COMPONENTSET, OperateType.VIEW, componentsetsetting.name)) {
                availableComponentsetsettings.add(componentsetsetting);
            }
        }
        return availableComponentsetsettings;
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String componentSetName) {
        checkView(InstanceResourceType.COMPONENTSET, componentSetName);
        return this.delegate.getComponentSettingSet(componentSetName);
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        List<ProviderSetting> providerSettings = this.delegate.listProviderSettings();
        Subject subject = getSubject();
        if (!this.securityEnabled || providerSettings.isEmpty() || Tool.isIgnoreServicePermission()
                || subject.hasRole("ADMIN")) {
            return providerSettings;
        }
        List<ProviderSetting> result = new ArrayList<ProviderSetting>();
        for (ProviderSetting providerSetting : providerSettings) {
            // Providers are filtered by provider view permission only; provider sets go through
            // listProviderSettingSets with their own type.
            if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, providerSetting.name)) {
                result.add(providerSetting);
            }
        }
        return result;
    }

    @Override
    public ProviderSetting getProviderSetting(String providerName) {
        checkView(InstanceResourceType.PROVIDER, providerName);
        return this.delegate.getProviderSetting(providerName);
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        List<ProviderSettingSet> providerSettingSets = this.delegate.listProviderSettingSets();
        Subject subject = getSubject();
        if (!this.securityEnabled || providerSettingSets.isEmpty() || Tool.isIgnoreServicePermission()
                || subject.hasRole("ADMIN")) {
            return providerSettingSets;
        }
        List<ProviderSettingSet> availableProviderSettingSets = new ArrayList<ProviderSettingSet>();
        for (ProviderSettingSet providerSettingSet : providerSettingSets) {
            // Example: a set named ps1 is kept only if the subject is granted
            // "providerset:view:providerset^ps1".
            if (isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, providerSettingSet.name)) {
                availableProviderSettingSets.add(providerSettingSet);
            }
        }
        return availableProviderSettingSets;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String providerSetName) {
        checkView(InstanceResourceType.PROVIDERSET, providerSetName);
        return this.delegate.getProviderSettingSet(providerSetName);
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        List<InterfaceSetting> interfaceSettings = this.delegate.listInterfaceSettings();
        // Unlike the other list getters, there is no ADMIN bypass here, and the subject is fetched
        // only after the early return, so a disabled configuration never needs a SecurityManager.
        if (!this.securityEnabled || interfaceSettings.isEmpty() || Tool.isIgnoreServicePermission()) {
            return interfaceSettings;
        }
        Subject subject = getSubject();
        List<InterfaceSetting> result = new ArrayList<InterfaceSetting>();
        for (InterfaceSetting interfaceSetting : interfaceSettings) {
            // Uses the non-instance branch of isPermitted, so an interface is visible exactly when
            // "interface:view:interface^name" is granted.
            if (isPermitted(subject, InstanceResourceType.INTERFACE, OperateType.VIEW, interfaceSetting.name)) {
                result.add(interfaceSetting);
            }
        }
        return result;
    }

    @Override
    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        // provider在添加的时候，要判断其内部的provider是否具有权限，如果没有权限，则移除其内部的provider
        checkInnerProviders(providerSetting);
        this.delegate.addProviderSetting(providerSetting);
    }

    @Override
    public void removeProviderSetting(String settingName) {
        // Edit permission on the existing provider is checked before the delegate runs, so a
        // denied caller removes nothing.
        checkEdit(InstanceResourceType.PROVIDER, settingName);
        this.delegate.removeProviderSetting(settingName);
        checkRemoval(InstanceResourceType.PROVIDER, settingName);
    }

    @Override
    public void updateProviderSetting(String oldProviderName, ProviderSetting newSetting) throws InvalidConfigException {
        // The check is on the old name; the new setting's inner providers are then filtered in
        // place before the delegate stores it.
        checkEdit(InstanceResourceType.PROVIDER, oldProviderName);
        // provider在添加的时候，要判断其内部的provider是否具有权限，如果没有权限，则移除其内部的provider
        checkInnerProviders(newSetting);
        this.delegate.updateProviderSetting(oldProviderName, newSetting);
    }

    /**
     * provider在添加的时候，要判断其内部的provider是否具有权限，如果没有权限，则移除其内部的provider
     */
    private void checkInnerProviders(ProviderSetting providerSetting) {
        // Skipped when security is off or when innerProviders is null or empty, leaving the array
        // as given.
        if (this.securityEnabled && !ArrayUtils.isEmpty(providerSetting.innerProviders)) {
            Subject subject = getSubject();
            List<String> list = new ArrayList<String>();
            for (String pn : providerSetting.innerProviders) {
                // A name is kept if it is viewable as either a provider or a provider set, since
                // an inner entry may refer to either.
                if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, pn)
                    || isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, pn)) {
                    list.add(pn);
                } else {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                            new Object[]{subject.getPrincipal(),
                            pn}));
                }
            }
            // Replaces the caller's array in place; kept names stay in their original order, and
            // the caller's object is what reaches the delegate.
            providerSetting.innerProviders = list.toArray(new String[list.size()]);
        }
    }

    @Override
    public void removeProviderSettingSet(String providerSetName) {
        // Edit permission on the provider set is required first; a denial throws before the
        // delegate removes anything.
        checkEdit(InstanceResourceType.PROVIDERSET, providerSetName);
        this.delegate.removeProviderSettingSet(providerSetName);
        checkRemoval(InstanceResourceType.PROVIDERSET, providerSetName);
    }

    @Override
    public void updateProviderSettingSet(String providerSetName, ProviderSettingSet providerSet) {
        checkEdit(InstanceResourceType.PROVIDERSET, providerSetName);
        // Runs after the edit check so an unauthorised caller gets the exception rather than a
        // silently filtered set.
        checkProviderSetSettings(providerSet);
        this.delegate.updateProviderSettingSet(providerSetName, providerSet);

    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSet) {
        checkProviderSetSettings(providerSet);
        this.delegate.addProviderSettingSet(providerSet);
    }

    private void checkProviderSetSettings(ProviderSettingSet providerSet) {
        // No-op when security is off or the set has no member settings.
        if (this.securityEnabled && !CollectionUtils.isEmpty(providerSet.settings)) {
            Subject subject = getSubject();
            List<ProviderSetting> settings = providerSet.settings;
            List<ProviderSetting> list = new ArrayList<ProviderSetting>();
            for (ProviderSetting item : settings) {
                // Members are tested only as providers, by their own name; denied ones are logged
                // and dropped.
                if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, item.name)) {
                    list.add(item);
                } else {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                            new Object[]{subject.getPrincipal(),
                            item.name}));
                }
            }
            // The filtered list replaces the caller's list, so the delegate receives only the
            // permitted members in their original order.
            providerSet.settings = list;
        }
    }

    @Override
    public void addComponentSetting(ComponentSetting componentSetting) {
        // Strips interfaces and providers the caller cannot view before the delegate stores the
        // component.
        checkComponentSetting(componentSetting);
        delegate.addComponentSetting(componentSetting);
    }

    /**
     * 检查componentSetting对应的interface和provider，以除去其中没有相应权限的部分interface/provider
     */
    private void checkComponentSetting(ComponentSetting componentSetting) {
        // With security off the setting is passed through untouched, including its comma-separated
        // strings.
        if (!this.securityEnabled) {
            return;
        }
        // Always rewritten when security is on: a blank or fully denied interface list becomes the
        // empty string, and duplicates collapse because the filter returns a set.
        componentSetting.interfaceNames =
                joinNames(filterInterfaceNames(componentSetting.interfaceNames, true));
        // disabledInterfaceNames is only rewritten when at least one name survives the filter;
        // otherwise the field keeps the value it came in with.
        Set<String> disabledInterfaces = filterInterfaceNames(componentSetting.disabledInterfaceNames, true);
        if (CollectionUtils.isNotEmpty(disabledInterfaces)) {
            componentSetting.disabledInterfaceNames = joinNames(disabledInterfaces);
        }
        String providers = componentSetting.providers;
        if (StringUtils.isNotBlank(providers)) {
            Set<String> availableProviders = new HashSet<String>();
            // Split on commas after trimming the whole string; StringUtils.split drops empty
            // tokens, so "a,,b" gives two names.
            String[] providerArray = StringUtils.split(providers.trim(), ',');
            Subject subject = getSubject();

            // Each provider name is kept if viewable as a provider or as a provider set, matching
            // the rule for inner providers.
            for (String provider : providerArray) {
                if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, provider)
                    || isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, provider)) {
                    availableProviders.add(provider);
                } else {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                            new Object[]{subject.getPrincipal(),
                            provider}));
                }
            }
            // Rejoined from a HashSet, so duplicates are removed and the original order is not
            // kept.
            componentSetting.providers = joinNames(availableProviders);
        }
    }

    /**
     * Returns the interface names from a comma-separated string as a set; blank input yields an
     * empty set.
     */
    private Set<String> filterInterfaceNames(String interfaces, boolean isLogged) {
        Set<String> result = new HashSet<String>();
        if (StringUtils.isNotBlank(interfaces)) {
            String[] interfaceArray = StringUtils.split(interfaces.trim(), ',');
            Object user = null;
            // With isLogged false every name is returned without any permission check; callers
            // here always pass true.
            if (!isLogged) {
                Collections.addAll(result, interfaceArray);
            } else {
                // The principal is looked up only for warning messages; a subject with no
                // principal is logged as anonymous.
                if (this.securityEnabled) {
                    user = getSubject().getPrincipal();
                    if (user == null) {
                        user = "anonymous";
                    }
                }
                // With security off, arePermitted answers true for all, so nothing is removed and
                // user stays null without being logged.
                boolean[] isPermittedEach =
                        arePermitted(InstanceResourceType.INTERFACE, OperateType.VIEW, interfaceArray);
                // isPermittedEach[i] answers interfaceArray[i]; denied names are logged and left
                // out.
                for (int i = 0; i < isPermittedEach.length; i++) {
                    if (isPermittedEach[i]) {
                        result.add(interfaceArray[i]);
                    } else {
                        logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_INTERFACE_EXCEPTION",
                                new Object[]{user,
                                interfaceArray[i]}));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void removeComponentSetting(String componentsettingName) {
        // Edit permission on the component is checked before the delegate removes it.
        checkEdit(InstanceResourceType.COMPONENT, componentsettingName);
        delegate.removeComponentSetting(componentsettingName);
        checkRemoval(InstanceResourceType.COMPONENT, componentsettingName);
    }

    @Override
    public void updateComponentSetting(String oldcomponentName, ComponentSetting componentSetting) {
        // Edit permission is checked on the existing name, then the new setting is filtered, so a
        // denied caller gets an exception rather than a silently reduced update.
        checkEdit(InstanceResourceType.COMPONENT, oldcomponentName);
        checkComponentSetting(componentSetting);
        this.delegate.updateComponentSetting(oldcomponentName, componentSetting);
        if (!this.securityEnabled) {
            return;
        }
    }

    @Override
    public void addComponentSettingSet(ComponentSettingSet componentSetSetting) {
        // Filters the component set's interfaces and member components in place before the
        // delegate stores it.
        checkComponentSettingSet(componentSetSetting);
        this.delegate.addComponentSettingSet(componentSetSetting);
    }

    private void checkComponentSettingSet(ComponentSettingSet componentSettingSet) {
        if (!this.securityEnabled) {
            return;
        }
        // Same interface rule as for components: always rewritten when security is on, possibly to
        // "".
        componentSettingSet.interfaceNames =
                joinNames(filterInterfaceNames(componentSettingSet.interfaceNames, true));
        Set<String> disabledInterfaces =
                filterInterfaceNames(componentSettingSet.disabledInterfaceNames, true);
        // As with components, the disabled list is only overwritten when something survives the
        // filter.
        if (!disabledInterfaces.isEmpty()) {
            componentSettingSet.disabledInterfaceNames = joinNames(disabledInterfaces);
        }
        // Member components are filtered only when there are any; null or empty settings are left
        // alone.
        if (CollectionUtils.isNotEmpty(componentSettingSet.settings)) {
            Subject subject = getSubject();
            List<ComponentSetting> settings =
                    new ArrayList<ComponentSetting>();
            // Members are checked by component view permission; denied ones are logged with the
            // principal and dropped, the rest keep their order.
            for (ComponentSetting item : componentSettingSet.settings) {
                if (isPermitted(subject, InstanceResourceType.COMPONENT, OperateType.VIEW, item.name)) {
                    settings.add(item);
                } else {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_COMPONENT_EXCEPTION",
                            new Object[]{subject.getPrincipal(),
                            item.name}));
                }
            }
            componentSettingSet.settings = settings;
        }
    }

    @Override
    public void removeComponentSettingSet(String componentsetName) {
        // Edit permission on the set is required before the delegate removes it.
        checkEdit(InstanceResourceType.COMPONENTSET, componentsetName);
        this.delegate.removeComponentSettingSet(componentsetName);
        checkRemoval(InstanceResourceType.COMPONENTSET, componentsetName);
    }

    @Override
    public void updateComponentSettingSet(String componentSetName, ComponentSettingSet componentSetSetting) {
        // Check on the current set name comes first, then the incoming set is filtered in place.
        checkEdit(InstanceResourceType.COMPONENTSET, componentSetName);
        checkComponentSettingSet(componentSetSetting);
        this.delegate.updateComponentSettingSet(componentSetName, componentSetSetting);

    }

    @Override
    public void updateInterfaceSetting(String interfaceName, InterfaceSetting interfaceSetting) {
        // 被更新的服务 interface没有编辑权限，则抛出异常，不允许更新
        this.checkEdit(InstanceResourceType.INTERFACE, interfaceName);
        this.delegate.updateInterfaceSetting(interfaceName, interfaceSetting);
    }

    @Override
    public void removeInterfaceSetting(String interfaceName) {
        checkEdit(InstanceResourceType.INTERFACE, interfaceName);
        delegate.removeInterfaceSetting(interfaceName);
        checkRemoval(InstanceResourceType.INTERFACE, interfaceName);
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        delegate.addInterfaceSetting(interfaceSetting);
    }

    @Override
    public void removeInterfaces(List<String> interfaceNames) {
        // Every name must be editable; the first denial throws before the delegate is called, so
        // nothing is removed.
        checkEdit(InstanceResourceType.INTERFACE, interfaceNames);
        this.delegate.removeInterfaces(interfaceNames);
    }

    @Override
    public void removeComponentSets(List<String> componentSetNames) {
        checkEdit(InstanceResourceType.COMPONENTSET, componentSetNames);
        this.delegate.removeComponentSets(componentSetNames);
    }

    @Override
    public void removeComponents(List<String> componentNames) {
        checkEdit(InstanceResourceType.COMPONENT, componentNames);
        this.delegate.removeComponents(componentNames);
    }

    @Override
    public void removeProviderSets(List<String> providerSetNames) {
        checkEdit(InstanceResourceType.PROVIDERSET, providerSetNames);
        this.delegate.removeProviderSets(providerSetNames);
    }

    @Override
    public void removeProviders(List<String> providerNames) {
        checkEdit(InstanceResourceType.PROVIDER, providerNames);
        this.delegate.removeProviders(providerNames);
    }

    @Override
    public void removeServices(List<String> instanceNames) {
        // Instance names go through the instance rule, so each must have the owner/interface form
        // and an editable owner whose interface is not view-denied.
        checkServicesEditPermissions(instanceNames);
        this.delegate.removeServices(instanceNames);
    }

    @Override
    public void disableServices(List<String> instanceNames) {
        checkServicesEditPermissions(instanceNames);
        this.delegate.disableServices(instanceNames);
    }

    @Override
    public void enableServices(List<String> instanceNames) {
        checkServicesEditPermissions(instanceNames);
        this.delegate.enableServices(instanceNames);
    }

    @Override
    public void restartAllServiceInstances() {
        checkAdmin();
        this.delegate.restartAllServiceInstances();
    }

    /*---------------- 以下方法为内部方法，不具备权限验证功能，供内部真正需要调用真实方法使用--------*/

    /**
     * @return 不进行安全性校验的对象
     */
    public ServerConfiguration getInstanceWithoutSecurity() {
        // Returns the wrapped configuration itself, on which none of the checks in this class
        // apply.
        return this.delegate;
    }

    /*---------------- 以下是内部常用权限判断方法---------------------*/

    private boolean[] arePermitted(InstanceResourceType resourceType, OperateType operateType,
            String... resourcesNames) {
        // With security off the answer is all true, but an empty array is still rejected so both
        // branches keep the same precondition.
        if (!this.securityEnabled) {
            if (ArrayUtils.isEmpty(resourcesNames)) {
                throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceNames.empty");
            }
            // Result length always equals the input length, keeping the index pairing that callers
            // depend on.
            boolean[] permissions = new boolean[resourcesNames.length];
            for (int i = 0; i < resourcesNames.length; i++) {
                permissions[i] = true;
            }
            return permissions;
        }
        // Only reached with security on, so a thread without a SecurityManager fails here rather
        // than being treated as permitted.
        Subject subject = getSubject();
        return isPermittedEach(subject, resourceType, operateType, resourcesNames);
    }

    private boolean allPermitted(InstanceResourceType resourceType, OperateType operateType,
            String... resourcesNames) {
        // True only when every name is permitted; a single false makes the whole check fail.
        boolean[] arePermitted = arePermitted(resourceType, operateType, resourcesNames);
        for (boolean permitted : arePermitted) {
            if (!permitted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws UnauthorizedException unless every named resource is permitted; the debug line
     * records only type and operation, not which name failed.
     */
    void checkPermitted(InstanceResourceType resourceType, OperateType operateType, String... resourcesNames) {
        boolean isPermittedAll = allPermitted(resourceType, operateType, resourcesNames);
        if (!isPermittedAll) {
            logger.debug(String.format("SecurityServerConfiguration.checkIsPermittedAll.%s.%s.return.false",
                    resourceType,
                    operateType));
            throw new UnauthorizedException(resourceManager.getMessage(
                    SecurityManageResource.UNAUTHORIZED_EXCEPTION, new Object[0]));
        }
    }

    private static void checkRemoval(InstanceResourceType instanceResourceType, String resourceName) {
        List<String> names = new LinkedList<String>();
        names.add(resourceName);
    }

    /**
     * Wraps a single name in a list so the shared loop in checkPermittedList applies.
     */
    private void checkView(InstanceResourceType instanceResourceType, String resourceName) {
        List<String> names = new LinkedList<String>();
        names.add(resourceName);
        checkPermittedList(instanceResourceType, names, OperateType.VIEW);
    }

    /**
     * Single-name form of the edit check used before updates and removals.
     */
    private void checkEdit(InstanceResourceType instanceResourceType, String resourceName) {
        List<String> names = new LinkedList<String>();
        names.add(resourceName);
        checkPermittedList(instanceResourceType, names, OperateType.EDIT);
    }

    /**
     * Edit check for a batch; an empty or null list passes without asking the subject.
     */
    private void checkEdit(InstanceResourceType instanceResourceType, List<String> names) {
        checkPermittedList(instanceResourceType, names, OperateType.EDIT);
    }

    private void checkPermittedList(InstanceResourceType instanceResourceType, List<String> names,
            OperateType operateType) {
        // Skipped entirely when security is off or there are no names, so no SecurityManager is
        // needed in those cases.
        if (this.securityEnabled && CollectionUtils.isNotEmpty(names)) {
            Subject subject = getSubject();
            // Stops at the first denied name and throws, so callers that check first never reach
            // the delegate for a partly allowed batch.
            for (String name : names) {
                if (!isPermitted(subject, instanceResourceType, operateType, name)) {
                    throw new UnauthorizedException(resourceManager.getMessage(
                            SecurityManageResource.UNAUTHORIZED_EXCEPTION, new Object[0]));
                }
            }
        }
    }

    /**
     * Public so other code can test instance edit rights without performing a change; it throws on
     * the first denied instance.
     */
    public void checkServicesEditPermissions(List<String> instanceNames) {
        checkEdit(InstanceResourceType.INSTANCE, instanceNames);
    }

    private void checkAllRoles(List<String> roles) {
        // With security off, or an empty role list, the role check passes without consulting the
        // subject.
        if (this.securityEnabled && CollectionUtils.isNotEmpty(roles)) {
            // Requires all listed roles; with ADMIN_ROLES that means the subject must hold ADMIN.
            if (!getSubject().hasAllRoles(roles)) {
                throw new UnauthorizedException(resourceManager.getMessage(
                        SecurityManageResource.UNAUTHORIZED_EXCEPTION, new Object[0]));
            }
        }
    }

    /**
     * Gate used by storage, host and restart operations.
     */
    private void checkAdmin() {
        checkAllRoles(ADMIN_ROLES);
    }
}
