/*
 * Shared string constants for the security code: ini section and key names, built-in role and
 * resource type names, OAuth attribute keys and OAuth endpoint bases.
 */
package com.torrerio.services.security;

public class Constant {

    public static final String DEFAULTSPLIT = ",";  // 默认的分隔符：

    /**
     * Section names in the shiro ini file; CasRealm reads its casRealm.* keys from the section
     * named by MAIN_SECTION_NAME.
     */
    public static final String USERS_SECTIONNAME = "users";
    public static final String USERGROUPS_SECTIONNAME = "usergroups";
    public static final String ROLES_SECTIONNAME = "roles";
    public static final String MAIN_SECTION_NAME = "main";

    public static final String URLS_SECTIONNAME = "urls";
    public static final String URLIDS_SECTIONNAME = "urlIDs";
    public static final String INSTANCES_SECTIONNAME = "instances";
    public static final String PERMISSIONS_ECTIONNAME = "perms";
    public static final String DESCRIPTIONS_SECTIONNAME = "descs";
    public static final String NOPERMISSION_TAG = "noPermission";
    public static final String CONFIG_TAG = "ispecoConfig";
    public static final String ENABLED_TAG = "enabled";

    public static final String ADMIN_ROLE_NAME = "ADMIN";
    public static final String PUBLISHER_ROLE_NAME = "PUBLISHER";
    public static final String PUBLISHER_PERMISSION_STRING = "publish";

    /**
     * CasRealm grants this role to every authorized principal except GUEST and any principal
     * mapped to UNAUTHORIZED.
     */
    public static final String USER_ROLE_NAME = "USER";
    public static final String PORTAL_USER_ROLE_NAME = "PORTAL_USER";
    public static final String USER_PERMISSION = "access_services_permission";
    public static final String SYSTEM_ROLE_NAME = "SYSTEM";

    public static final String SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";

    /**
     * Type names for the kinds of resource that permissions are attached to, from single instances
     * up to sets.
     */
    public static final String TYPE_PROVIDER = "provider";
    public static final String TYPE_PROVIDERSET = "providerset";
    public static final String TYPE_COMPONENT = "component";
    public static final String TYPE_COMPONENTSET = "componentset";
    public static final String TYPE_INTERFACE = "interface";
    public static final String TYPE_INSTANCE = "instance";

    public static final String ALLPERMISSIONS_TAG = "*";

    public static final String CASFILTER_URLPREFIX = "shiro-cas";

    public static final String DOES_NOT_EXIST_RESOURCE = "does_not_exist_resource";

    public static final String OAUTH_ATTRIBUTE_STATE = "oauth_attribute_state";

    public static final String OAUTH_ATTRIBUTE_TOKEN_ = "oauth_attribute_token";

    public static final String OAUTH_ATTRIBUTE_LOGIN_TYPE = "oauth_attribute_login_type";

    public static final String OAUTH_ATTRIBUTE_OPEN_ID = "oauth_attribute_open_id";

    public static final String OAUTH_ATTRIBUTE_CLIENT_ID = "oauth_attribute_client_id";

    public static final String OAUTH_STATE_SPLIT = "s";

    public static final String BUILT_IN_OAUTH_TYPE_QQ = "QQ";
    public static final String BUILT_IN_OAUTH_TYPE_WEIBO = "WEIBO";
    public static final String BUILT_IN_OAUTH_TYPE_WX = "WX";
    /**
     * Read once, when the class is loaded, from the system properties OAUTH_WEIBO, OAUTH_QQ,
     * OAUTH_WX_API and OAUTH_WX_OPEN, falling back to the public endpoints. A property set after
     * loading has no effect.
     */
    public static final String OAUTH_URL_WEIBO = System.getProperty("OAUTH_WEIBO", "https://api.weibo.com");
    public static final String OAUTH_URL_QQ = System.getProperty("OAUTH_QQ", "https://graph.qq.com");
    public static final String OAUTH_URL_WX_API = System.getProperty("OAUTH_WX_API", "https://api.weixin.qq.com");
    public static final String OAUTH_URL_WX_OPEN = System.getProperty("OAUTH_WX_OPEN", "https://open.weixin.qq.com");

    /**
     * Names and a URL suffix used by the Keycloak and pac4j login paths; only the strings
     * themselves are defined here.
     */
    public final static String KEYCLOAK_CONFIG_NAME = "keycloakConfig";

    public static final String PAC4J_LOGIN_REFERER = "pac4jLoginReferer";

    public final static String KEYCLOAK_LOGIN_URL_SUFFIX = "keycloak-login";
}
