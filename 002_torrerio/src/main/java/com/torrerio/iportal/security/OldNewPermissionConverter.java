/*
 * Translates legacy menu-style administrator permissions, strings shaped like "manager:*:path",
 * into the finer-grained "portal:admin:..." permission points. A static map filled once in the
 * static initializer holds the correspondence from each legacy key to one or more new points. Both
 * static methods lowercase their input, look it up in that map by exact key, and gather the
 * matching sets: one produces ManagerModulePermission objects bound to a role, the other a flat
 * deduplicated set of strings. Inputs with no matching key add nothing and raise no error.
 */
package com.torrerio.iportal.security;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.ManagerModulePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 旧的管理员菜单权限与新的管理员权限点之间的转换
 */
public class OldNewPermissionConverter {

    /**
     * Private so the class is never instantiated; all access goes through the static map and
     * methods.
     */
    private OldNewPermissionConverter() {
    }

    /**
     * 旧 |-> 新
     */
    public static final Map<String, Set<String>> oldNewPermissionMapper = Maps.newHashMap();

    static {
        // Every key is written in lowercase because both lookup methods lowercase their argument
        // first; a key added here with any uppercase letter could never be matched.
        oldNewPermissionMapper.put("manager:*:iportalconfig/mapsmanage",
                Sets.newHashSet("portal:admin:updateDeleteMaps",
                        "portal:admin:viewMaps",
                        "portal:admin:batchAddMaps",
                        "portal:admin:shareMaps",
                        "portal:admin:checkMaps"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/servicesmanage",
                Sets.newHashSet("portal:admin:updateDeleteServices",
                        "portal:admin:viewServices",
                        "portal:admin:shareServices"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/servicebatchsign",
                Sets.newHashSet("portal:admin:batchAddServices"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/servicecheck",
                Sets.newHashSet("portal:admin:checkServices"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/scenesmanage",
                Sets.newHashSet("portal:admin:updateDeleteScenes",
                        "portal:admin:viewScenes",
                        "portal:admin:batchAddScenes",
                        "portal:admin:shareScenes"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/datasmanage",
                Sets.newHashSet("portal:admin:updateDeleteData",
                        "portal:admin:viewData",
                        "portal:admin:shareData"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/appsmanage",
                Sets.newHashSet("portal:admin:addUpdateDeleteApps",
                        "portal:admin:viewApps",
                        "portal:admin:shareApps",
                        "portal:admin:checkApps"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/mapdashboardsmanage",
                Sets.newHashSet("portal:admin:updateDeleteDashboards",
                        "portal:admin:viewDashboards",
                        "portal:admin:shareDashboards"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/insightsmanage",
                Sets.newHashSet("portal:admin:updateDeleteInsights",
                        "portal:admin:viewInsights",
                        "portal:admin:shareInsights"));
        // This key and the layout key below both map to the same homeCustomization point, so
        // granting either legacy permission yields the same new permission.
        oldNewPermissionMapper.put("manager:*:iportalconfig/homecustomize",
                Sets.newHashSet("portal:admin:homeCustomization"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/layout",
                Sets.newHashSet("portal:admin:homeCustomization"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/mycontent",
                Sets.newHashSet("portal:admin:personalCenterCustomization"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/mapviewer",
                Sets.newHashSet("portal:admin:dataVizConfig"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/insights",
                Sets.newHashSet("portal:admin:dataInsightsConfig"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/directoriesmanage",
                Sets.newHashSet("portal:admin:directoryManagement"));
        // Shares directoryManagement with the directoriesmanage key above; when toNewPermissions
        // receives both, the result set holds the point only once.
        oldNewPermissionMapper.put("manager:*:iportalconfig/systemsetting/customdirectory",
                Sets.newHashSet("portal:admin:directoryManagement"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/systemsetting/register",
                Sets.newHashSet("portal:admin:registerManagement"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/systemsetting/emailnotifier",
                Sets.newHashSet("portal:admin:emailNotifierConfig"));
        oldNewPermissionMapper.put("manager:*:monitor/nodes",
                Sets.newHashSet("portal:admin:addUpdateDeleteServers",
                        "portal:admin:viewServers"));
        oldNewPermissionMapper.put("manager:*:monitor/datastorage",
                Sets.newHashSet("portal:admin:dataStorageConfig"));
        // Keys match exactly, not by prefix, so holding "manager:*:monitor/nodes" grants only the
        // server add/update/delete and view points, not viewHostedServers; each nested path needs
        // its own entry.
        oldNewPermissionMapper.put("manager:*:monitor/nodes/hosted",
                Sets.newHashSet("portal:admin:viewHostedServers"));
        oldNewPermissionMapper.put("manager:*:monitor/mqserver",
                Sets.newHashSet("portal:admin:monitorServerConfig"));
        oldNewPermissionMapper.put("manager:*:monitor/receiver",
                Sets.newHashSet("portal:admin:useMonitoring"));
        oldNewPermissionMapper.put("manager:*:monitor/nodes/liveinfos",
                Sets.newHashSet("portal:admin:realTimeMonitoring"));
        oldNewPermissionMapper.put("manager:*:monitor/alarmconfigs",
                Sets.newHashSet("portal:admin:monitorAlarmConfig"));
        oldNewPermissionMapper.put("manager:*:monitor/exceptions",
                Sets.newHashSet("portal:admin:viewExceptionRecords"));
        oldNewPermissionMapper.put("manager:*:logs",
                Sets.newHashSet("portal:admin:viewSystemLogs"));
        oldNewPermissionMapper.put("manager:*:logsoperation",
                Sets.newHashSet("portal:admin:viewOperationLogs"));
        oldNewPermissionMapper.put("manager:*:logconfig",
                Sets.newHashSet("portal:admin:logConfig"));
        // Like logconfig above, harconfig maps to logConfig, so two distinct legacy permissions
        // collapse into one new point.
        oldNewPermissionMapper.put("manager:*:harconfig",
                Sets.newHashSet("portal:admin:logConfig"));
        // Only these four configuration points follow from the bare security key; the
        // security/users, security/roles and other nested keys below have separate entries because
        // of exact matching.
        oldNewPermissionMapper.put("manager:*:security",
                Sets.newHashSet("portal:admin:tokenConfig",
                        "portal:admin:securityInfoStorageConfig",
                        "portal:admin:sessionInfoManagement",
                        "portal:admin:userPasswordSecuritySetting"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/groupsmanage",
                Sets.newHashSet("portal:admin:enableOrDisableGroups",
                        "portal:admin:updateDeleteGroups",
                        "portal:admin:viewGroups"));
        oldNewPermissionMapper.put("manager:*:iportalconfig/departments",
                Sets.newHashSet("portal:admin:department"));
        oldNewPermissionMapper.put("manager:*:security/users",
                Sets.newHashSet("portal:admin:updateUserDataCapacity",
                        "portal:admin:checkUsers",
                        "portal:admin:addUsers",
                        "portal:admin:updateUsers",
                        "portal:admin:deleteUsers",
                        "portal:admin:viewUsers"));
        oldNewPermissionMapper.put("manager:*:security/usergroups",
                Sets.newHashSet("portal:admin:userGroupManagement"));
        oldNewPermissionMapper.put("manager:*:security/roles",
                Sets.newHashSet("portal:admin:addUpdateDeleteRoles",
                        "portal:admin:viewRoles"));
        oldNewPermissionMapper.put("manager:*:security/casconfig",
                Sets.newHashSet("portal:admin:casLoginConfig"));
        oldNewPermissionMapper.put("manager:*:security/keycloakconfig",
                Sets.newHashSet("portal:admin:keycloakLoginConfig"));
        oldNewPermissionMapper.put("manager:*:security/ldapconfig",
                Sets.newHashSet("portal:admin:ldapLoginConfig"));
        oldNewPermissionMapper.put("manager:*:security/oauthconfig",
                Sets.newHashSet("portal:admin:thirdPartyLoginConfig"));
        oldNewPermissionMapper.put("manager:*:scheduledrestart",
                Sets.newHashSet("portal:admin:resourceTimedRecycling"));
    }

    /**
     * 角色老的管理员权限 -> 角色新的管理员权限列表
     */
    public static List<ManagerModulePermission> buildNewPermissions(ManagerModulePermission oldPermission) {
        // A fresh list is built on every call and returned even when empty, so callers get an
        // empty list, not null, for a null input or an unknown permission.
        List<ManagerModulePermission> permissions = new ArrayList<>();
        if (oldPermission != null) {
            // The legacy string is lowercased before lookup, so "MANAGER:*:LOGS" becomes
            // "manager:*:logs" and matches; a null permission field would make toLowerCase throw a
            // NullPointerException.
            Set<String> strings = oldNewPermissionMapper.get(oldPermission.permission.toLowerCase());
            if (strings != null) {
                // The mapped values are HashSets, so the order of the resulting list is not
                // defined and should not be relied on.
                for (String string : strings) {
                    // Each new permission keeps the role name of the old one, so one legacy grant
                    // expands into several grants for the same role, e.g.
                    // "manager:*:security/roles" becomes two objects for addUpdateDeleteRoles and
                    // viewRoles.
                    permissions.add(new ManagerModulePermission(oldPermission.roleName, string));
                }
            }
        }
        return permissions;
    }

    /**
     * 旧的菜单权限列表 -> 新的管理员权限集合
     */
    public static Set<String> toNewPermissions(List<String> oldPermissions) {
        // A set is used so points reached through several legacy keys appear once; a null or empty
        // input list returns this empty set.
        Set<String> permissions = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(oldPermissions)) {
            for (String permission : oldPermissions) {
                // Each element is lowercased before lookup like in buildNewPermissions; a null
                // element in the list would throw a NullPointerException here.
                Set<String> strings = oldNewPermissionMapper.get(permission.toLowerCase());
                if (strings != null) {
                    // addAll copies the strings into the result, so callers changing the returned
                    // set leave the shared mapping untouched. Example: ["manager:*:logconfig",
                    // "manager:*:harconfig", "manager:*:unknown"] yields just
                    // {"portal:admin:logConfig"}.
                    permissions.addAll(strings);
                }
            }
        }
        return permissions;
    }
}
