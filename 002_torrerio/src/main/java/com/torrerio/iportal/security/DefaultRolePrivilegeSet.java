/*
 * Builds fixed sets of privilege strings per role, where each wider role inherits the narrower
 * role's privileges through static initializer merges. It also builds an allowlist for viewers
 * that combines privilege strings with the permissions derived from them. Static initializers run
 * in textual order, and that order is what makes the inheritance come out right. After class
 * loading, the data center set holds every role privilege declared here except the everyone set.
 */
package com.torrerio.iportal.security;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 各角色的默认权限集合。
 */
public class DefaultRolePrivilegeSet {
    private DefaultRolePrivilegeSet() {
    }
    
    /**
     * Privileges for every user regardless of role; the viewer allowlist below copies them
     * together with their derived permissions.
     */
    public static final Set<String> EVERYONE_PRIVILEGE_SET = Sets.newHashSet("web:*:read",
            "web:*:sharesetting:read",
            "manager:department:read");
    
    /**
     * Private, so it reaches callers only through the viewer set, which absorbs it in the first
     * static block.
     */
    private static final Set<String> PORTAL_USER_GENERAL_PRIVILEGE_SET = Sets.newHashSet("portal:user:generalPrivilege");
    
    /**
     * After the first static block this set also holds the general user privilege.
     */
    public static final Set<String> PORTAL_VIEWER_PRIVILEGE_SET = Sets.newHashSet("portal:viewer:generalPrivilege",

            "portal:user:viewServices",
            "portal:user:viewMaps",
            "portal:user:viewScenes",
            "portal:user:viewData",
            "portal:user:viewApps",
            "portal:user:viewInsights",
            "portal:user:viewDashboards",
            "portal:user:viewNotebooks",
            "portal:user:applyForAccessToResources",
            "portal:user:joinGroup",
            "portal:user:viewGPAModels",
            "portal:user:viewImageProjects",
            "portal:user:viewDesign3Ds");

    /**
     * After the first static block this holds its own privileges plus every viewer privilege,
     * including the general one.
     */
    public static final Set<String> PORTAL_USER_PRIVILEGE_SET = Sets.newHashSet("portal:creator:generalPrivilege",
            "portal:user:addUpdateDeleteServices",
            "portal:user:createUpdateDeleteMaps",
            "portal:user:batchAddMaps",
            "portal:user:createUpdateDeleteScenes",
            "portal:user:batchAddScenes",
            "portal:user:createUpdateDeleteApps",
            "portal:user:createUpdateDeleteInsights",
            "portal:user:createUpdateDeleteDashboards",
            "portal:user:createUpdateDeleteNotebooks",
            "portal:user:createUpdateDeleteGPAModels",
            "portal:user:createUpdateDeleteImageProjects",
            "portal:user:createUpdateDeleteDesign3Ds",
            "portal:user:createUpdateDeleteGroups",
            "portal:user:shareMaps",
            "portal:user:shareServices",
            "portal:user:shareScenes",
            "portal:user:shareApps",
            "portal:user:shareInsights",
            "portal:user:shareGPAModels",
            "portal:user:shareDashboards",
            "portal:user:shareNotebooks",
            "portal:user:shareImageProjects",
            "portal:user:shareDesign3Ds",
            "portal:user:appCenter");

    /**
     * Ends as the widest set, containing the data privileges plus every user, viewer and general
     * privilege.
     */
    public static final Set<String> DATA_CENTER_PRIVILEGE_SET = Sets.newHashSet("portal:user:uploadUpdateDeleteData",
            "portal:user:publishServices",
            "portal:user:shareData");
    
    
    static {
        // The merges must run in this order because each line copies a set that the previous line
        // enlarged. If the first two were swapped, the user and data center sets would miss the
        // general privilege.
        PORTAL_VIEWER_PRIVILEGE_SET.addAll(PORTAL_USER_GENERAL_PRIVILEGE_SET);
        PORTAL_USER_PRIVILEGE_SET.addAll(PORTAL_VIEWER_PRIVILEGE_SET);
        DATA_CENTER_PRIVILEGE_SET.addAll(PORTAL_USER_PRIVILEGE_SET);
    }
    

    /**
     * Filled by the next static block, which runs after the merges above, so the viewer set it
     * copies already includes the general privilege.
     */
    public static final Set<String> PORTAL_VIEWER_ALLOWED_PERMISSIONS = Sets.newHashSet();
    
    static{
        // Both the raw privilege strings and whatever PrivilegePermissionSet.getPermissionSet
        // returns for them are added, so this set holds both forms for the everyone and viewer
        // privileges.
        PORTAL_VIEWER_ALLOWED_PERMISSIONS.addAll(EVERYONE_PRIVILEGE_SET);
        PORTAL_VIEWER_ALLOWED_PERMISSIONS.addAll(PrivilegePermissionSet.getPermissionSet(EVERYONE_PRIVILEGE_SET));
        PORTAL_VIEWER_ALLOWED_PERMISSIONS.addAll(PORTAL_VIEWER_PRIVILEGE_SET);
        PORTAL_VIEWER_ALLOWED_PERMISSIONS.addAll(PrivilegePermissionSet.getPermissionSet(PORTAL_VIEWER_PRIVILEGE_SET));
    }
     
    

}
