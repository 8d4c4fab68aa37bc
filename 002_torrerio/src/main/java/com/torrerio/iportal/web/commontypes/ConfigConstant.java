/*
 * Holds the string keys used to read and write config JSON, plus three key sets naming which keys
 * belong to the system, portal and user-profile sections. The sets are built once when the class
 * loads. Keys are compared as exact, case-sensitive strings, so "Version" would not match VERSION.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 存放 config json String 键值的常量类
 */
public final class ConfigConstant {

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private ConfigConstant() {}

    /**
     * VERSION is a key name, while VERSION_NO is a value, the version string itself, and it
     * belongs to none of the sets below.
     */
    public static final String VERSION = "version";
    public static final String VERSION_NO = "1.0.0";
    public static final String JAVA_VERSION = "java.version";
    public static final String IS_SUPERMAP_OL = "isSuperMapOL";
    public static final String CAS_ENABLE = "casEnable";
    public static final String CAS_SETTING = "casSetting";
    /**
     * ENABLED, ISRESERVESYSTEMACCOUNT and LOGINURL, like JAVA_VERSION and JDK_BIT, appear in none
     * of the three scope sets below.
     */
    public static final String ENABLED = "enabled";
    public static final String ISRESERVESYSTEMACCOUNT = "isReserveSystemAccount";
    public static final String LOGINURL = "loginUrl";
    public static final String KEYCLOAK_ENABLE = "keycloakEnable";
    public static final String OS_NAME = "osName";
    public static final String JDK_BIT = "jdkBit";
    public static final String ORACLE_DRIVER_EXIST = "oracleDriverExist";
    public static final String OAUTH_CONFIG = "oauthConfig";
    public static final String HAS_INSIGHTS_LICENSE = "hasDataInsightsLicense";
    public static final String HAS_IDESIGNER3D_LICENSE = "hasDesigner3DLicense";
    public static final String HAS_IMAGEX_LICENSE = "hasImageXLicense";
    /**
     * Unlike most keys, this value and KEYCLOAK_FRONTEND_URL are upper case, and lookups must use
     * that exact case.
     */
    public static final String IMAGEX_ENABLED = "IMAGEX_ENABLED";
    public static final String STRUCTUREDDATA_CONFIG = "structureddataConfig";
    public static final String IS_STORAGE_AVAILABLE = "isStorageAvailable";
    public static final String APPS_CONFIG = "appsConfig";

    public static final String APP_CENTER_CONFIG = "appCenterConfig";
    public static final String DEPARTMENT_SETTING = "departmentSetting";
    public static final String SHARE_SETTING = "shareSetting";
    public static final String MAP_VIEWER_SETTING = "mapViewerSetting";
    public static final String REGISTER_SETTING = "registerSetting";
    public static final String CUSTOM_DIRECTORY_SETTING = "customDirectorySetting";
    public static final String MAPS_SETTING = "mapsSetting";
    public static final String GROUP_SETTING = "groupSetting";
    public static final String MAP_APPS = "mapApps";
    public static final String SERVICE_AUDIT_SETTING = "serviceAuditSetting";
    public static final String SERVICE_PROXY = "serviceProxy";
    public static final String DATA_CAPABILITIES = "dataCapabilities";
    public static final String PORTAL_CUSTOM_SETTING = "portalCustomSetting";
    public static final String DATASCIENCE_SETTING = "dataScienceSetting";
    public static final String KEY_CONFIG = "keyConfig";
    public static final String WEB_PRINTING_CONFIG = "webPrintingConfig";
    public static final String WEB_PRINTING_SERVICE_AVALIABLE = "webPrintingServiceAvaliable";

    /**
     * BASE_URI, CLIENT_ID, REALM and KEYCLOAK_FRONTEND_URL are also outside all three sets, while
     * CLIENT_SIDE_KEYCLOAK_CONFIG belongs to the portal set.
     */
    public static final String BASE_URI = "baseUri";
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_SIDE_KEYCLOAK_CONFIG = "clientSideKeycloakConfig";
    public static final String LOGIN_SETTING = "loginSetting";
    public static final String REALM = "realm";
    public static final String KEYCLOAK_FRONTEND_URL = "KEYCLOAK_FRONTEND_URL";
    public static final String RESOURCE_AUTH_SETTING = "resourceAuthorizationSetting";
    public static final String USERNAME = "userName";
    public static final String NICKNAME = "nickName";
    public static final String ROLES = "roles";
    public static final String MODULE_PERMISSIONS = "modulePermissions";
    public static final String EDITABLE_WEBAPPS = "editableWebApps";
    public static final String THEME = "theme";
    public static final String TYPE = "type";
    public static final String SECURITY_SETTING = "securitySetting";
    public static final String RESOURCE_AUDIT_SETTINGS = "resourceAuditSettings";

    /**
     * Twelve keys for the system section; VERSION is the only key shared by all three sets. These
     * are ordinary HashSets, so an element added at run time is seen by every caller.
     */
    public static final Set<String> systemConfigSupportScope = new HashSet<>(
            Arrays.asList(VERSION, IS_SUPERMAP_OL, CAS_ENABLE, OS_NAME, ORACLE_DRIVER_EXIST, CAS_SETTING, KEYCLOAK_ENABLE,
                    OAUTH_CONFIG, HAS_INSIGHTS_LICENSE, STRUCTUREDDATA_CONFIG, HAS_IDESIGNER3D_LICENSE, HAS_IMAGEX_LICENSE));

    /**
     * Twenty-two keys for the portal section, including SECURITY_SETTING, LOGIN_SETTING and
     * RESOURCE_AUDIT_SETTINGS, which are declared further down than the other settings.
     */
    public static final Set<String> portalConfigSupportScope = new HashSet<>(
            Arrays.asList(VERSION, APPS_CONFIG, DEPARTMENT_SETTING, SHARE_SETTING, SECURITY_SETTING,
                    MAP_VIEWER_SETTING, REGISTER_SETTING, CUSTOM_DIRECTORY_SETTING, MAPS_SETTING, GROUP_SETTING,
                    MAP_APPS, SERVICE_AUDIT_SETTING, SERVICE_PROXY, DATA_CAPABILITIES, PORTAL_CUSTOM_SETTING,
                    DATASCIENCE_SETTING, KEY_CONFIG,CLIENT_SIDE_KEYCLOAK_CONFIG,LOGIN_SETTING,APP_CENTER_CONFIG,RESOURCE_AUTH_SETTING,
                    RESOURCE_AUDIT_SETTINGS));

    /**
     * Eight keys for the user profile; for example contains("roles") is true here but false for
     * both other sets.
     */
    public static final Set<String> userProfileSupportScope = new HashSet<>(
            Arrays.asList(VERSION, USERNAME, NICKNAME, ROLES, MODULE_PERMISSIONS, EDITABLE_WEBAPPS, THEME, TYPE));
}
