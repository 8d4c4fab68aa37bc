/*
 * Builds three JSON-ready maps for the web client: system settings, portal settings and the
 * current user's profile, each served by a GET method. getSystemConfig fills a static configMap
 * once with fixed entries, then rewrites the authentication, OAuth, license and storage entries on
 * every call. getPortalConfig copies the portal setting's fields by reflection and blanks internal
 * proxy details. getUserProfile builds role-based module permissions and caches the result per
 * user name. All three narrow their map with parseScope and a supported-scope set from
 * ConfigConstant.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.security.DefaultRolePrivilegeSet;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.commontypes.ConfigConstant;
import com.torrerio.iportal.web.commontypes.DataCapabilities;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.ManagerPermissionComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalLicenseChecker;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.StorageGenerator;
import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.AppCenterConfig;
import com.torrerio.server.config.IportalCaptchaConfig;
import com.torrerio.server.config.IportalClientSideKeycloakConfig;
import com.torrerio.server.config.IportalLoginSetting;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.server.config.ServiceAuditSetting;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

@JaxrsResource
public class ConfigResource extends IportalJaxrsResourceBase {

    /**
     * Singleton shared by every instance. It supplies the IportalSetting read by initConfigMap,
     * getPortalConfig and listEditableApps.
     */
    private static IportalSettingManager settingManager = IportalSettingManager.getInstance();

    /**
     * Static, so one map is shared by all instances and requests. It is created lazily by
     * initConfigMap. The dynamic keys are overwritten on each getSystemConfig call while the fixed
     * keys keep their first values.
     */
    private static Map<String, Object> configMap;

    public ConfigResource() {
    }

    /**
     * 获取系统配置
     */
    @GET
    @Path("/system")
    public Map<String, Object> getSystemConfig(@Context HttpServletRequest request) {
        // Null when the request has no "scope" parameter. Otherwise it holds the requested key
        // names, used below to narrow the returned map.
        Set scopes = parseScope(request);
        if (configMap == null) {
            initConfigMap();
        }
        // These refresh steps run after the lazy init on every request, so the dynamic entries
        // reflect the current realm, OAuth, license and storage state. They must follow
        // initConfigMap, because each one writes into configMap and would fail on a null map.
        putAuthSettings();
        putOAuthConfig(request);
        putDataInsightsLicense();
        putDesigner3DLicense();
        putImageXLicense();
        putStructuredDataConfig();
        // Example: scope=casEnable,foo leaves only casEnable after retainAll with the supported
        // set, so unsupported names are dropped. Maps.filterKeys returns a live filtered view of
        // the shared configMap, not a copy.
        if (CollectionUtils.isNotEmpty(scopes)) {
            scopes.retainAll(ConfigConstant.systemConfigSupportScope);
            return Maps.filterKeys(configMap, scope -> scopes.contains(scope));
        }
        // With no scope given, every key in the supported system scope set is returned.
        return Maps.filterKeys(configMap, scope -> ConfigConstant.systemConfigSupportScope.contains(scope));
    }

    private static void putDataInsightsLicense() {
        configMap.put("hasDataInsightsLicense", IportalLicenseChecker.hasDataInsightsLicense());
    }

    private static void putDesigner3DLicense() {
        configMap.put("hasDesigner3DLicense", IportalLicenseChecker.hasDesigner3DLicense());
    }

    /**
     * Changes hasImageXLicense only when the IMAGEX_ENABLED variable exists. Any case of "true"
     * stores true and any other value stores false. When the variable is unset, the key keeps
     * whatever value it already had, or stays absent.
     */
    private void putImageXLicense() {
        Optional.ofNullable(getEnv("IMAGEX_ENABLED"))
                .ifPresent(value -> ActionOnCondition.of(value.equalsIgnoreCase("true"))
                        .ifTrue(() -> configMap.put("hasImageXLicense", true))
                        .orElse(() -> configMap.put("hasImageXLicense", false)));
    }

    /**
     * Protected, so a subclass can supply the environment lookup used by putImageXLicense.
     */
    protected String getEnv(String key) {
        return System.getenv(key);
    }

    /**
     * Publishes at most one OAuth login configuration per login type, compared in upper case. A
     * config qualifies only if it is enabled, has a non-blank loginType, and its redirectDomain
     * contains the request host (compared in lower case). Example: two enabled "github" configs
     * that both match the host give one entry, the first in list order. When no current Server
     * exists, the list stays empty.
     */
    private static void putOAuthConfig(HttpServletRequest request) {
        Map<String, Object> oauthConfigMap = new HashMap<>();
        List<OAuthConfig> loginConfigs = new ArrayList<>();
        Server server = ServerContainer.getCurrent();
        if (null != server) {
            List<OAuthConfig> oAuthConfigs = server.getConfig().getOAuthConfigs();
            String serverName = request.getServerName().toLowerCase();
            List<String> loginTypes = new ArrayList<>();
            for (OAuthConfig config : oAuthConfigs) {
                if (!config.enabled
                        || StringUtils.isBlank(config.loginType)) {
                    continue;
                }
                String loginType = config.loginType.toUpperCase();
                boolean contains = loginTypes.contains(loginType);
                if (!contains && config.redirectDomain.toLowerCase().contains(serverName)) {
                    // A copy is published so that blanking the client ID and secret does not alter
                    // the server's own config objects.
                    OAuthConfig copiedConfig = new OAuthConfig(config);
                    copiedConfig.clientID = "";
                    copiedConfig.clientSecret = "";
                    loginConfigs.add(copiedConfig);
                    loginTypes.add(loginType);
                }
            }
        }
        oauthConfigMap.put("loginConfigs", loginConfigs);
        configMap.put("oauthConfig", oauthConfigMap);
    }

    /**
     * Writes casEnable at the top level and again as casSetting.enabled, both from
     * ShiroUtil.isCasRealmEnabled. The reserve-account flag and login URL default to false and ""
     * when no CAS realm exists. keycloakEnable is false unless both the Manager and its Keycloak
     * config are present.
     */
    private static void putAuthSettings() {
        configMap.put("casEnable", ShiroUtil.isCasRealmEnabled());
        Map<String, Object> casSetting = new HashMap<>();
        casSetting.put("enabled", ShiroUtil.isCasRealmEnabled());
        CasRealm casRealm = ShiroUtil.getCasRealm();
        boolean isReserveSystemAccount = false;
        String loginUrl = "";
        if (null != casRealm) {
            isReserveSystemAccount = casRealm.isReserveSystemAccount();
            loginUrl = casRealm.getLoginURL(null);
        }
        casSetting.put("isReserveSystemAccount", isReserveSystemAccount);
        casSetting.put("loginUrl", loginUrl);
        configMap.put("casSetting", casSetting);
        boolean keycloakEnable = false;
        if (Manager.getInstance() != null && Manager.getInstance().getKeycloakConfig() != null) {
            keycloakEnable = Manager.getInstance().getKeycloakConfig().isEnable();
        }
        configMap.put("keycloakEnable", keycloakEnable);
    }

    /**
     * The single isStorageAvailable flag is read from the structured-data StorageManager's PostGIS
     * connection state on each call.
     */
    private static void putStructuredDataConfig() {
        Map<String, Object> structureddataConfig = new HashMap<>(1);
        structureddataConfig.put("isStorageAvailable",isPostgisStorageConnected());
        configMap.put("structureddataConfig",structureddataConfig);

    }

    private static boolean isPostgisStorageConnected (){
        return StorageManager.getInstance().getIsPostgisConnected();
    }
    /**
     * Runs only while configMap is null, so osName, the online flag and the driver probe are
     * computed once for the process lifetime. Later calls reuse them.
     */
    private static void initConfigMap() {
        configMap = new HashMap<>();
        configMap.put("version", "1.0.0");
        configMap.put("osName", Tool.getOSName());

        // False when settingManager is null. Otherwise the flag is computed from the current
        // portal setting.
        boolean isSuperMapOL = settingManager != null && SupermapOnlineUtil.isSuperMapOL(settingManager.getIportalSetting());
        configMap.put("isSuperMapOL", isSuperMapOL);
        boolean oracleDriverExist = true;
        try {
            // Probes the classpath for the named JDBC driver class. ClassNotFoundException means
            // the class is absent, and the flag is then stored as false.
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            oracleDriverExist = false;
        }
        configMap.put("oracleDriverExist", oracleDriverExist);
    }

    /**
     * 获取门户配置
     */
    @GET
    @Path("/portal")
    public Map<String, Object> getPortalConfig(@Context HttpServletRequest request) {
        // Same scope handling as getSystemConfig.
        Set scopes = parseScope(request);
        IportalSetting iportalSetting = settingManager.getIportalSetting();
        // 如果serviceAuditSetting 为null，给个默认值
        iportalSetting.serviceAuditSetting
                = Optional.ofNullable(iportalSetting.serviceAuditSetting)
                .orElse(new ServiceAuditSetting());
        // 如果AppCenterConfig 为null，给默认值
        iportalSetting.appCenterConfig = Optional.ofNullable(iportalSetting.appCenterConfig)
                .orElse(new AppCenterConfig(false, false, null));
        // Each declared field of the setting becomes a key named after the field. A field that
        // field.get cannot read throws IllegalAccessException, which is logged at debug level, and
        // that key is then left out.
        Map<String, Object> portalConfig = new HashMap<>();
        for (Field field : iportalSetting.getClass().getDeclaredFields()) {
            try {
                Object value = field.get(iportalSetting);
                if (value instanceof IportalServiceProxy) {
                    // Works on a copy: the cache, connection-pool and HTTPS details are nulled,
                    // and the proxy root URL is recomputed from the request host and proxy port.
                    IportalServiceProxy proxy = new IportalServiceProxy((IportalServiceProxy) value);
                    proxy.cacheConfig = null;
                    proxy.httpConnPoolInfo = null;
                    proxy.httpsSetting = null;
                    proxy.proxyServerRootUrl = ServiceProxiedUrlUtils
                            .getRealProxyServiceRoot(request.getServerName(),
                                    ServiceProxiedUrlUtils.getProxyPort());
                    portalConfig.put(field.getName(), proxy);
                } else if (value instanceof IportalLoginSetting) {
                    // The login setting is copied, and its captcha config is rebuilt from the
                    // Manager's captcha settings, with the expiry converted to int seconds. The
                    // field is added to the map only inside this branch, that is, only when the
                    // Manager has a captcha config.
                    IportalLoginSetting loginSetting = new IportalLoginSetting((IportalLoginSetting) value);
                    if (Manager.getInstance().getSetting().captchaConfig != null) {
                        IportalCaptchaConfig captchaConfig = new IportalCaptchaConfig();
                        captchaConfig.enable = Manager.getInstance().getSetting().captchaConfig.enable;
                        captchaConfig.expire = Manager.getInstance().getSetting().captchaConfig.expireInSeconds.intValue();
                        captchaConfig.length = Manager.getInstance().getSetting().captchaConfig.length;
                        loginSetting.captchaConfig = captchaConfig;
                        portalConfig.put(field.getName(), loginSetting);
                    }
                } else {
                    portalConfig.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        // Written after the reflection loop, so these fixed keys take precedence over any setting
        // field with the same name.
        portalConfig.put("version", "1.0.0");
        portalConfig.put("dataCapabilities", buildDataCapabilities());
        portalConfig.put("dataScienceSetting", buildDataScienceSetting());
        portalConfig.put("clientSideKeycloakConfig", buildClientSideKeycloakConfig(iportalSetting.clientSideKeycloakConfig));
        if (CollectionUtils.isNotEmpty(scopes)) {
            scopes.retainAll(ConfigConstant.portalConfigSupportScope);
            return Maps.filterKeys(portalConfig, scope -> scopes.contains(scope));
        }
        // With no scope, the map is narrowed to the portal scope set from ConfigConstant.
        return Maps.filterKeys(portalConfig, scope -> ConfigConstant.portalConfigSupportScope.contains(scope));
    }

    /**
     * Three capability flags: whether a relational storage instance exists, whether a hosted
     * monitor node is available, and whether the binary storage generated from the file-storage
     * configuration reports itself valid. This StorageManager is the file-storage one, not the
     * structured-data class imported above.
     */
    private DataCapabilities buildDataCapabilities() {
        DataCapabilities dataCapabilities = new DataCapabilities();
        dataCapabilities.hasRelationship = com.torrerio.iportal.web.utils.filestorage.StorageManager.getInstance().getRSStorageInstance() != null;
        dataCapabilities.hasHostedServer = MonitorNodesInfoUtils.getInstance().getAvailableHostedMonitorNodeInfo() != null;
        dataCapabilities.binaryStorageValid = StorageGenerator.getInstance().generate(com.torrerio.iportal.web.utils.filestorage.StorageManager.getInstance().getStorage()).isValid();
        return dataCapabilities;
    }

    /**
     * Example: the KEYCLOAK_FRONTEND_URL system property is blank and the env var holds a value,
     * so the env var becomes baseUri. If both are blank, the Keycloak config's own base URI is
     * used. enabled is true only when clientId and baseUri are both non-blank and Keycloak itself
     * is enabled. Without a Manager or Keycloak config, every value stays empty or false.
     */
    private Map<String, Object> buildClientSideKeycloakConfig(IportalClientSideKeycloakConfig clientSideKeycloakConfig) {
        Map<String, Object> keyValue = new HashMap<>(4);
        String clientId = clientSideKeycloakConfig != null ? clientSideKeycloakConfig.clientId : "";
        String baseUri = "";
        String realm = "";
        boolean enabled = false;
        if (Manager.getInstance() != null && Manager.getInstance().getKeycloakConfig() != null) {
            KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
            baseUri = System.getProperty("KEYCLOAK_FRONTEND_URL");
            String back_baseUri = System.getenv("KEYCLOAK_FRONTEND_URL");
            baseUri = StringUtils.isBlank(baseUri) ? (StringUtils.isBlank(back_baseUri) ? keycloakConfig.getBaseUri() : back_baseUri) : baseUri;
            enabled = StringUtils.isNoneBlank(clientId, baseUri) && keycloakConfig.isEnable();
            realm = keycloakConfig.getRealm();
        }
        keyValue.put("enabled", enabled);
        keyValue.put("baseUri", baseUri);
        keyValue.put("clientId", clientId);
        keyValue.put("realm", realm);
        return keyValue;
    }

    /**
     * Single entry holding the data-science server address reported by MonitorNodesInfoUtils,
     * which may be null.
     */
    private static Map<String, Object> buildDataScienceSetting() {

        Map<String, Object> dataScienceSetting = new HashMap<>(1);
        dataScienceSetting.put("address",
                MonitorNodesInfoUtils.getInstance().getDataScienceServerAddress());

        return dataScienceSetting;
    }

    /**
     * 获取当前用户的用户信息（用户名、昵称、主题、角色）
     */
    @GET
    @Path("/userprofile")
    public Map<String, Object> getUserProfile(@Context HttpServletRequest request,
                                              @BeanValueProvider.Bean("iportalSecurityComponent") IportalSecurityComponent iportalSecurityComponent,
                                              @BeanValueProvider.Bean("managerPermissionComponent") ManagerPermissionComponent permissionComponent) {
        // A blank current user name is treated as the "GUEST" account, which also serves as the
        // cache key.
        String userName = getCurrentUserName();
        userName = StringUtils.isBlank(userName) ? "GUEST" : userName;
        Set scopes = parseScope(request);
        UserProfileCache cache = UserProfileCache.getInstance();
        HashMap<String, Object> userProfile = cache.getUserProfile(userName);

        // On a cache miss, the profile is built from the user's stored roles. If a named user no
        // longer exists, the subject is logged out and the profile is built and cached under
        // "GUEST" with no roles.
        if (userProfile == null) {
            User user = Manager.getInstance().getUser(userName);
            if (!StringUtils.equals("GUEST", userName) && user == null) {
                userName = "GUEST";
                // 当前用户在UserManager中已经不存在，则退出当前用户
                ThreadContext.getSubject().logout();
            }
            userProfile = buildUserProfile(userName, user == null ? new String[0] : user.roles,
                    iportalSecurityComponent, permissionComponent);
            cache.putUserProfile(userName, userProfile);

            // Records each role's user so the cache can locate profiles by role. For a VIEWER
            // these are the roles left after filtering in buildUserProfile.
            String[] roles = (String[]) userProfile.get("roles");
            if (ArrayUtils.isNotEmpty(roles)) {
                for (String role : roles) {
                    cache.putRoleUserNames(role, userName);
                }
            }
        }
        //  可编辑的应用的限制
        userProfile.put("editableWebApps", listEditableApps());
        if (CollectionUtils.isNotEmpty(scopes)) {
            scopes.retainAll(ConfigConstant.userProfileSupportScope);
            return Maps.filterKeys(userProfile, scope -> scopes.contains(scope));
        }
        return Maps.filterKeys(userProfile, scope -> ConfigConstant.userProfileSupportScope.contains(scope));
    }

    /**
     * Reads the "scope" parameter as a string array. Returns null, not an empty set, when the
     * parameter is missing or empty, which callers test with CollectionUtils.isNotEmpty.
     */
    private static Set<String> parseScope(HttpServletRequest request) {
        String[] newFiedls = UrlTool.parseStringArrayParamValue("scope", UrlTool.buildUrlParameter(request), null);
        Set scopes = null;
        if (newFiedls != null && newFiedls.length > 0) {
            scopes = new HashSet<>(Arrays.asList(newFiedls));
        }
        return scopes;
    }

    /**
     * A missing extension record is replaced by an empty one, so nickname, theme and type may be
     * null. The nickname falls back to the user name when blank.
     */
    private HashMap<String, Object> buildUserProfile(String userName, String[] role,
                                                     IportalSecurityComponent iportalSecurityComponent,
                                                     ManagerPermissionComponent permissionComponent) {
        IportalUserWithExtension userInfoWithExtension = iportalSecurityComponent.getUserInfoWithExtension(userName);
        userInfoWithExtension = userInfoWithExtension == null ? new IportalUserWithExtension() : userInfoWithExtension;

        //如果是只读账户，则去除 ADMIN、PORTAL_USER、DATA_CENTER 角色，避免后续产生权限继承
        if (IportalUser.UserType.VIEWER.equals(userInfoWithExtension.type)) {
            // Example: a VIEWER with roles {ADMIN, PORTAL_VIEWER} keeps only {PORTAL_VIEWER}. Both
            // the profile's roles and the permissions computed from them use this reduced array.
            HashSet<String> roleSet = Sets.newHashSet(role);
            roleSet.removeAll(Arrays.asList("ADMIN", "PORTAL_USER", "DATA_CENTER"));
            role = roleSet.toArray(new String[]{});
        }

        HashMap<String, Object> userProfile = new HashMap<>(8);
        userProfile.put("version", "1.0.0");
        userProfile.put("userName", userName);
        userProfile.put("nickName", StringUtils.isBlank(userInfoWithExtension.nickname) ? userName : userInfoWithExtension.nickname);
        userProfile.put("theme", userInfoWithExtension.theme);
        userProfile.put("roles", role);
        Set<String> modulePermissions = collectModulePermissions(permissionComponent, role);
        // 兼容只读账户模块权限
        if (IportalUser.UserType.VIEWER.equals(userInfoWithExtension.type)) {
            // Even after role stripping, a VIEWER's permissions are intersected with the
            // viewer-allowed set, so permissions granted through other roles are dropped.
            modulePermissions.retainAll(DefaultRolePrivilegeSet.PORTAL_VIEWER_ALLOWED_PERMISSIONS);
        }

        userProfile.put("modulePermissions", modulePermissions);
        userProfile.put("type", userInfoWithExtension.type);

        return userProfile;
    }

    /**
     * Empty roles give an empty set. ADMIN yields only the wildcard "*". Otherwise the result is
     * the union of the default sets for PORTAL_VIEWER, PORTAL_USER and DATA_CENTER, plus the
     * permissions assigned to the roles by the permission component, plus
     * portal:user:generalPrivilege when the current subject is permitted it. Example:
     * {PORTAL_VIEWER, DATA_CENTER} merges those two defaults with any role-assigned permissions.
     */
    private Set<String> collectModulePermissions(ManagerPermissionComponent permissionComponent, String[] role) {
        Set<String> result = Sets.newHashSet();
        if (role.length > 0) {
            Set<String> roleSet = Sets.newHashSet(role);
            if (roleSet.contains("ADMIN")) {
                result.add("*");
            } else {
                if (roleSet.contains("PORTAL_VIEWER")) {
                    result.addAll(DefaultRolePrivilegeSet.PORTAL_VIEWER_PRIVILEGE_SET);
                }
                if (roleSet.contains("PORTAL_USER")) {
                    result.addAll(DefaultRolePrivilegeSet.PORTAL_USER_PRIVILEGE_SET);
                }
                if (roleSet.contains("DATA_CENTER")) {
                    result.addAll(DefaultRolePrivilegeSet.DATA_CENTER_PRIVILEGE_SET);
                }
                result.addAll(permissionComponent.getPermissionsByRoleNames(Arrays.asList(role))
                        .stream().map(permission -> permission.permission).collect(Collectors.toList()));
                if (ThreadContext.getSubject().isPermitted("portal:user:generalPrivilege")) {
                    result.add("portal:user:generalPrivilege");
                }

            }
        }
        return result;
    }

    /**
     * Starts from every app type except APPBUILDER and MAPSTYLER. Editing is open to everyone when
     * no limit list is configured or the list is empty. Otherwise, subjects without
     * portal:admin:generalPrivilege lose the listed types. Example: limit [X] with a non-admin
     * subject returns all the web types except X.
     */
    private List<PortalAppType> listEditableApps() {
        List<PortalAppType> portalAppTypes = Lists.newArrayList(PortalAppType.values());
        // 目前只对web应用
        portalAppTypes.removeAll(Arrays.asList(PortalAppType.APPBUILDER, PortalAppType.MAPSTYLER));
        IportalSetting iportalSetting = settingManager.getIportalSetting();
        // 默认为全部开放
        boolean isOpendEditableModule = true;
        if (iportalSetting.appsConfig != null && iportalSetting.appsConfig.editableAppsLimitToAdmin != null) {
            isOpendEditableModule = iportalSetting.appsConfig.editableAppsLimitToAdmin.length == 0;
        }
        Subject subject = ThreadContext.getSubject();
        boolean isAdmin = subject != null && subject.isPermitted("portal:admin:generalPrivilege");
        boolean shouldBeOpend = isOpendEditableModule || isAdmin;
        if (!shouldBeOpend) {
            // Reached only when appsConfig and its limit array are non-null and non-empty, because
            // otherwise isOpendEditableModule stays true.
            portalAppTypes.removeAll(Arrays.asList(iportalSetting.appsConfig.editableAppsLimitToAdmin));
        }
        return portalAppTypes;
    }
}
