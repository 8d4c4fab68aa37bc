/*
 * Shared string constants for the security configuration: a list separator, section names, role
 * and permission names, resource type labels, a wildcard and a URL prefix. There is no logic here,
 * and any code that matches on these strings depends on their exact spelling.
 */
package com.torrerio.services.security.deprecated700;

public class Constant {
    public static final String DEFAULTSPLIT = ",";

    /**
     * Section names of the configuration: main, plus one section each for users, roles, URLs, URL
     * ids, instances, permissions and descriptions.
     */
    public static final String USERS_SECTIONNAME = "users";
    public static final String ROLES_SECTIONNAME = "roles";
    public static final String MAIN_SECTION_NAME = "main";
    public static final String URLS_SECTIONNAME = "urls";
    public static final String URLIDS_SECTIONNAME = "urlIDs";
    public static final String INSTANCES_SECTIONNAME = "instances";
    public static final String PERMISSIONS_ECTIONNAME = "perms";
    public static final String DESCRIPTIONS_SECTIONNAME = "descs";

    public static final String NOPERMISSION_TAG = "noPermission";

    /**
     * 记载ini文件配置信息
     */
    public static final String CONFIG_TAG = "config";
    /**
     * 是否开启鉴权
     */
    public static final String ENABLED_TAG = "enabled";

    /**
     * Built-in role names, together with the permission strings tied to the publisher and user
     * roles.
     */
    public static final String ADMIN_ROLE_NAME = "ADMIN";//系统管理员角色名
    public static final String PUBLISHER_ROLE_NAME = "PUBLISHER"; //发布者角色名
    public static final String PUBLISHER_PERMISSION_STRING = "publish"; //publisher原始权限
    public static final String USER_ROLE_NAME = "USER"; //iServer用户角色名
    public static final String PORTAL_USER_ROLE_NAME = "PORTAL_USER"; //iPortal用户角色名
    public static final String USER_PERMISSION = "access_services_permission";
    public static final String SYSTEM_ROLE_NAME = "SYSTEM";//系统角色名
    public static final String SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";//系统角色

    /**
     * Labels for resource kinds, with single and set forms for providers and components.
     */
    public static final String TYPE_PROVIDER = "provider";
    public static final String TYPE_PROVIDERSET = "providerset";
    public static final String TYPE_COMPONENT = "component";
    public static final String TYPE_COMPONENTSET = "componentset";
    public static final String TYPE_INTERFACE = "interface";
    public static final String TYPE_INSTANCE = "instance";

    public static final String ALLPERMISSIONS_TAG = "*";
    public static final String CASFILTER_URLPREFIX ="shiro-cas";
}
