/*
 * Keeps stored service-bean permissions in step with server configuration changes by reacting to
 * configuration events. Instances are named "<component or set name>/<interface name>", and
 * interface lists arrive as comma-separated strings. Edits are diffed into instance renames,
 * removals and new PUBLIC authorisations. Removals delete every configured instance whose name
 * matches a component prefix or an interface suffix. Additions insert EVERYONE access entries,
 * plus a grant for the current user on new components and providers. The edit callbacks look up
 * the pre-edit setting in the shared configuration by its old name and change nothing if it is not
 * found.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.security.ShiroUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the configuration, used to read old settings and current instances, and the DAO that every
 * permission change is written through.
 */
class UpdateServiceBeanAuthorisationListener extends AbstractServerConfigurationListener {
    private ServerConfiguration configuration;
    private ServiceBeanPermissionDAO permissionDao;

    UpdateServiceBeanAuthorisationListener(ServerConfiguration configuration, ServiceBeanPermissionDAO permissionDao) {
        this.permissionDao = permissionDao;
        this.configuration = configuration;
    }

    @Override
    public void onEditComponentSetting(String oldComponentName, ComponentSetting componentSetting) {
        // If the configuration has no component under the old name, the method returns without
        // touching permissions.
        ComponentSetting old = configuration.getComponentSetting(oldComponentName);
        if (old == null) {
            return;
        }
        applyEditInfo(new ComEditInfo(oldComponentName, componentSetting.name, old.interfaceNames,
                componentSetting.interfaceNames));
    }

    @Override
    public void onComponentSettingUpdated(ComponentSetting old, ComponentSetting newOne) {
        // StringUtils.split returns null for null input, so nullToEmpty lets an absent list behave
        // as no interfaces.
        String[] oldInterfaces = ArrayUtils.nullToEmpty(StringUtils.split(old.interfaceNames, ','));
        String[] newInterfaces = ArrayUtils.nullToEmpty(StringUtils.split(newOne.interfaceNames, ','));
        // Example: old "a,b" and new "b,c" give interfacesToRemove [a] and interfacesToAdd [c].
        String[] interfacesToRemove = difference(oldInterfaces, newInterfaces);
        String[] interfacesToAdd = difference(newInterfaces, oldInterfaces);
        if (!ArrayUtils.isEmpty(interfacesToRemove)) {
            for (int i = 0; i < interfacesToRemove.length; ++i) {
                // Stored entries still carry the old component name, so the removal names are
                // rewritten in place with it, for example "X/a".
                interfacesToRemove[i] = old.name + '/' + interfacesToRemove[i];
            }
            permissionDao.removeInstances(interfacesToRemove);
        }
        if (!ArrayUtils.isEmpty(interfacesToAdd)) {
            final AuthorizeSetting authorizeSetting = new AuthorizeSetting();
            // Each newly listed interface is authorised as PUBLIC under the new component name.
            authorizeSetting.type = AuthorizeType.PUBLIC;
            for (int i = 0; i < interfacesToAdd.length; ++i) {
                String instanceName = newOne.name + '/' + interfacesToAdd[i];
                permissionDao.updateInstanceAuthorisation(instanceName, authorizeSetting);
            }
        }
        if (!StringUtils.equals(old.name, newOne.name)) {
            permissionDao.renameComponent(old.name, newOne.name);
            // New interfaces minus added ones gives the kept interfaces, [b] in the example. These
            // are renamed "X/b" to "Y/b" after the additions, so the entries just created under
            // the new name are not renamed.
            String[] sameInterfaces = difference(newInterfaces, interfacesToAdd);
            if (!ArrayUtils.isEmpty(sameInterfaces)) {
                for (String name : sameInterfaces) {
                    permissionDao.renameInstance(old.name + '/' + name, newOne.name + '/' + name);
                }
            }
        }
    }

    @Override
    public void onProviderSettingUpdated(ProviderSetting old, ProviderSetting newone) {
        if (!StringUtils.equals(old.name, newone.name)) {
            permissionDao.renameProvider(old.name, newone.name);
        }
    }

    /**
     * This is a set difference, so duplicates collapse and order is lost. For example,
     * difference([a,b,a],[b]) gives [a].
     */
    private static String[] difference(String[] a, String[] b) {
        Set<String> set = new HashSet<>(Arrays.asList(a));
        set.removeAll(Arrays.asList(b));
        return set.toArray(new String[set.size()]);
    }

    /**
     * Renames run first, then removals under old names, then PUBLIC authorisation of added
     * instances under new names.
     */
    private void applyEditInfo(ComEditInfo info) {
        for (InstanceRenameInfo rename : info.instanceRenames) {
            permissionDao.renameInstance(rename.oldName, rename.newName);
        }
        if (!info.instancesToRemove.isEmpty()) {
            String[] names = info.instancesToRemove.toArray(new String[info.instancesToRemove.size()]);
            permissionDao.removeInstances(names);
        }
        if (!info.instancesToAuthorize.isEmpty()) {
            AuthorizeSetting as = new AuthorizeSetting();
            as.type = AuthorizeType.PUBLIC;
            for (String iName : info.instancesToAuthorize) {
                permissionDao.updateInstanceAuthorisation(iName, as);
            }
        }
    }

    @Override
    public void onEditComponentSettingSet(String oldComponentSetName, ComponentSettingSet componentSettingSet) {
        ComponentSettingSet old = configuration.getComponentSettingSet(oldComponentSetName);
        if (old == null) {
            return;
        }
        applyEditInfo(new ComEditInfo(oldComponentSetName, componentSettingSet.name, old.interfaceNames,
                componentSettingSet.interfaceNames));
    }

    @Override
    public void onRemoveInterfaces(List<String> interfaceNames) {
        removeInstancesOfInterfaces(interfaceNames);
    }

    @Override
    public void onRemoveInterfaceSetting(String interfaceName) {
        removeInstancesOfInterfaces(Arrays.asList(interfaceName));
    }

    @Override
    public void onRemoveProviders(List<String> providerNames) {
        permissionDao.removeProviders(providerNames.toArray(new String[providerNames.size()]));
    }

    @Override
    public void onRemoveComponents(List<String> componentNames) {
        permissionDao.removeComponents(componentNames.toArray(new String[componentNames.size()]));
        removeInstancesByPrefix(componentNames);
    }

    /**
     * Works from the configuration's current instances, not from stored permissions. The trailing
     * '/' keeps prefix "c1" from matching "c10/a". A matched instance leaves the working list, so
     * it is collected once even if several prefixes match, and the scan stops once no instances
     * are left.
     */
    private void removeInstancesByPrefix(List<String> prefixes) {
        List<InstanceInfo> notFoundInstances = new LinkedList<>(configuration.getAllInstanceInfos());
        List<String> instancesToRemove = new LinkedList<>();
        for (String prefix : prefixes) {
            String pf = prefix + '/';
            Iterator<InstanceInfo> iterator = notFoundInstances.iterator();
            while (iterator.hasNext()) {
                InstanceInfo info = iterator.next();
                if (info.name.startsWith(pf)) {
                    instancesToRemove.add(info.name);
                    iterator.remove();
                }
            }
            if (notFoundInstances.isEmpty()) {
                break;
            }
        }
        if (!instancesToRemove.isEmpty()) {
            permissionDao.removeInstances(instancesToRemove.toArray(new String[instancesToRemove.size()]));
        }
    }

    /**
     * The leading '/' keeps interface "a" from matching "c1/ba" while matching "c1/a". Matched
     * instances are dropped from the working copy the same way as in removeInstancesByPrefix.
     */
    private void removeInstancesOfInterfaces(List<String> interfaceNames) {
        List<InstanceInfo> notFoundInstances = new LinkedList<>(configuration.getAllInstanceInfos());
        List<String> instancesToRemove = new LinkedList<>();
        for (String name : interfaceNames) {
            String suffix = '/' + name;
            Iterator<InstanceInfo> iterator = notFoundInstances.iterator();
            while (iterator.hasNext()) {
                InstanceInfo instanceInfo = iterator.next();
                if (instanceInfo.name.endsWith(suffix)) {
                    instancesToRemove.add(instanceInfo.name);
                    iterator.remove();
                }
            }
            if (notFoundInstances.isEmpty()) {
                break;
            }
        }
        if (!instancesToRemove.isEmpty()) {
            permissionDao.removeInstances(instancesToRemove.toArray(new String[instancesToRemove.size()]));
        }
    }

    @Override
    public void onRemoveComponentSets(List<String> componentSetNames) {
        removeInstancesByPrefix(componentSetNames);
    }

    @Override
    public void onRemoveComponentSetting(String componentName) {
        // Wraps the single name as a one-element array for the DAO.
        permissionDao.removeComponents(Arrays.asList(componentName).toArray(
                new String[Arrays.asList(componentName).size()]));
        removeInstancesByPrefix(Arrays.asList(componentName));
    }

    @Override
    public void onRemoveComponentSettingSet(String componentSetName) {
        removeInstancesByPrefix(Arrays.asList(componentSetName));
    }

    @Override
    public void onComponentSettingAdded(ComponentSetting componentSetting) {
        String componentName = componentSetting.name;
        List<ServiceBeanPermission> newPermissions = new LinkedList<>();
        // split returns null for a null list, which the isEmpty check treats as no interfaces.
        String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, ',');
        if (!ArrayUtils.isEmpty(interfaceNames)) {
            for (int i = 0; i < interfaceNames.length; ++i) {
                newPermissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(
                        componentName + '/' + interfaceNames[i]));
            }
        }
        // When no current user name is available, only the EVERYONE entries are inserted.
        String currentUser = ShiroUtil.getCurrentUserName();
        if (currentUser != null) {
            newPermissions.add(new ServiceBeanPermission().user(currentUser).allowComponent(componentName));
        }
        // The DAO is not called when there is nothing to insert.
        if (newPermissions.isEmpty()) {
            return;
        }
        permissionDao.insert(newPermissions.toArray(new ServiceBeanPermission[newPermissions.size()]));
    }

    @Override
    public void onProviderSettingAdded(ProviderSetting providerSetting) {
        String currentUser = ShiroUtil.getCurrentUserName();
        if (currentUser != null) {
            permissionDao.insert(new ServiceBeanPermission[] { new ServiceBeanPermission().user(currentUser)
                    .allowProvider(providerSetting.name) });
        }
    }

    @Override
    public void onInterfaceSettingUpdated(InterfaceSetting oldOne, InterfaceSetting newOne) {
        if (StringUtils.equals(oldOne.name, newOne.name)) {
            return;
        }
        // First renames the entry keyed by the bare interface name. Then, for each configured
        // instance already pointing at the new interface name, it renames "<component or set>/<old
        // interface>" to that instance's name. The set name is used when the instance has no
        // component name.
        permissionDao.renameInstance(oldOne.name, newOne.name);
        List<InstanceInfo> instances = configuration.getAllInstanceInfos();
        for (InstanceInfo instance : instances) {
            if (StringUtils.equals(instance.interfaceName, newOne.name)) {
                String gName = instance.componentName == null ? instance.componentSetName : instance.componentName;
                permissionDao.renameInstance(gName + '/' + oldOne.name, instance.name);
            }
        }
    }

    /**
     * Does nothing here; permissions for a new set are inserted by onComponentSettingSetAdded.
     */
    @Override
    public void onAddComponentSettingSet(ComponentSettingSet componentSettingSet) {

    }

    /**
     * Same as onComponentSettingAdded, but no grant is added for the current user.
     */
    @Override
    public void onComponentSettingSetAdded(ComponentSettingSet componentSettingSet) {
        String componentSetName = componentSettingSet.name;
        List<ServiceBeanPermission> newPermissions = new LinkedList<>();
        String[] interfaceNames = StringUtils.split(componentSettingSet.interfaceNames, ',');
        if (!ArrayUtils.isEmpty(interfaceNames)) {
            for (int i = 0; i < interfaceNames.length; ++i) {
                newPermissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(
                        componentSetName + '/' + interfaceNames[i]));
            }
        }
        if (newPermissions.isEmpty()) {
            return;
        }
        permissionDao.insert(newPermissions.toArray(new ServiceBeanPermission[newPermissions.size()]));
    }

    private static class InstanceRenameInfo {
        String oldName;
        String newName;

        InstanceRenameInfo(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    /**
     * Turns one rename or interface-list edit into the three lists applied by applyEditInfo.
     */
    private static class ComEditInfo {
        /**
         * Stays empty when the name is unchanged, so applyEditInfo then performs no renames.
         */
        List<InstanceRenameInfo> instanceRenames = Collections.emptyList();

        List<String> instancesToAuthorize;

        List<String> instancesToRemove;

        ComEditInfo(String oldComponentName, String newComponentName, String oldInterfaceNames, String newInterfaceNames) {
            Set<String> oldInterfaceNameSet = new HashSet<>(Arrays.asList(ArrayUtils.nullToEmpty(StringUtils.split(oldInterfaceNames, ','))));
            Set<String> newInterfaceNameSet = new HashSet<>(Arrays.asList(ArrayUtils.nullToEmpty(StringUtils.split(newInterfaceNames, ','))));
            Set<String> addSet = new HashSet<>(newInterfaceNameSet);
            addSet.removeAll(oldInterfaceNameSet);
            Set<String> removeSet = new HashSet<>(oldInterfaceNameSet);
            removeSet.removeAll(newInterfaceNameSet);
            // Union minus added minus removed leaves the interfaces present in both lists. For
            // example, old "a,b" and new "b,c" with name X becoming Y give rename X/b to Y/b,
            // authorise Y/c and remove X/a.
            if (!StringUtils.equals(oldComponentName, newComponentName)) {
                Set<String> renameSet = new HashSet<>(oldInterfaceNameSet);
                renameSet.addAll(newInterfaceNameSet);
                renameSet.removeAll(addSet);
                renameSet.removeAll(removeSet);
                List<InstanceRenameInfo> renameInfo = new LinkedList<>();
                for (String iName : renameSet) {
                    renameInfo.add(new InstanceRenameInfo(oldComponentName + '/' + iName, newComponentName + '/'
                            + iName));
                }
                this.instanceRenames = renameInfo;
            }
            this.instancesToAuthorize = new LinkedList<>();
            for (String iName : addSet) {
                this.instancesToAuthorize.add(newComponentName + '/' + iName);
            }
            this.instancesToRemove = new LinkedList<>();
            for (String iName : removeSet) {
                this.instancesToRemove.add(oldComponentName + '/' + iName);
            }
        }
    }
}
