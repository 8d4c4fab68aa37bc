/*
 * Backs an OIDC provider with portal data. Authorization codes live briefly in an in-memory cache,
 * while grants are stored, looked up by refresh-token JWT id or by session and client, and
 * deactivated by session through a DAO. hasPermission checks each requested authorization detail
 * against the user's personal storage paths, roles or portal resource permissions. verifyScope
 * checks space-separated scopes against a fixed list and the current Shiro subject. A single
 * daemon thread, started after construction and stopped on destroy, sweeps the code cache at the
 * same interval at which entries expire.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.torrerio.iportal.oidc.commontypes.CustomAuthorizationDetail;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizedScopeInfo;
import com.torrerio.iportal.oidc.components.IOIDCAuthorizationComponent;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.OidcAuthorizationGrantsSearchParameters;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.SharedStorageConfigComponent;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.OidcAuthorizationGrantsDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.http.client.HttpClient;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("oidcAuthorizationComponent")
public class OIDCAuthorizationComponentImpl implements IOIDCAuthorizationComponent {

    /**
     * Lifetime of an authorization code after it is stored, and also the interval of the cleanup
     * job.
     */
    private static final long CACHE_EXPIRE_SECONDS = 120;

    /**
     * Scopes any non-blank user name may request; only publish needs an extra permission check.
     */
    private static final List<String> DEFAULT_SCOPES = Arrays.asList("openid", "roles", "profile");

    public static final String SPACE = " ";
    /**
     * Uses one daemon thread, so a pending sweep never keeps the JVM alive.
     */
    protected ScheduledExecutorService cleanExpireOIDCCacheExecutor = new ScheduledThreadPoolExecutor(1,
            new BasicThreadFactory.Builder().namingPattern("cleanExpireOIDCCacheExecutorPool-%d").daemon(true).build());
    /**
     * Entries expire 120 s after being put. Guava evicts expired entries lazily during other cache
     * operations, so the scheduled cleanUp frees them even when no codes are being read or
     * written.
     */
    protected Cache<String, OIDCAuthorizedScopeInfo> authorizationCodeCache = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_EXPIRE_SECONDS, TimeUnit.SECONDS).build();
    public static final String REFERER = "Referer";
    protected HttpClient httpClient = null;
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(OIDCAuthorizationComponentImpl.class, resourceManager);
    /**
     * Permission strings accepted verbatim for DATA_CENTER or ADMIN users, without the per-user
     * prefix check.
     */
    private static final List<String> WHITELISTED_PERMISSIONS = Arrays.asList(
            "publish",// 发布服务
            "interface:view:interface^restjsr",
            "interface:view:interface^rest"
    );

    @Autowired
    private OidcAuthorizationGrantsDao oidcAuthorizationGrantsDao;
    @Autowired
    private IportalSecurityComponent iportalSecurityComponent;
    @Autowired
    private SharedStorageConfigComponent sharedStorageConfigComponent;
    @Autowired
    private IportalPermissionDao permissionDao;

    @PostConstruct
    public void init() {
        // The first sweep runs 120 s after startup, then every 120 s.
        cleanExpireOIDCCacheExecutor.scheduleAtFixedRate(this::job, CACHE_EXPIRE_SECONDS, CACHE_EXPIRE_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public OIDCAuthorizedScopeInfo getAuthorizationCode(String code) {
        // Removing through the map view makes each code single-use. A second call with the same
        // code returns null, as does a code past its 120 s lifetime.
        return authorizationCodeCache.asMap().remove(code);
    }

    @Override
    public void setAuthorizationCode(String code, OIDCAuthorizedScopeInfo info) {
        authorizationCodeCache.put(code, info);
    }

    @Override
    public OIDCAuthorizationGrant getAuthorizationGrant(String refreshTokenJWTId) {
        // A blank id returns null at once. Otherwise the grants matching this JWT id are read, and
        // the first is returned, or null when none match.
        if (StringUtils.isBlank(refreshTokenJWTId))
            return null;
        OidcAuthorizationGrantsSearchParameters parameter = new OidcAuthorizationGrantsSearchParameters();
        parameter.jwtIds = new String[]{refreshTokenJWTId};
        if (CollectionUtils.isEmpty(oidcAuthorizationGrantsDao.selectOidcAuthorizationGrants(parameter))) {
            return null;
        }
        return oidcAuthorizationGrantsDao.selectOidcAuthorizationGrants(parameter).get(0);
    }

    @Override
    public boolean addOIDCAuthorizationGrant(OIDCAuthorizationGrant grant) {
        // A null grant returns false; otherwise it is stored as a one-element batch.
        if (grant == null)
            return false;
        return oidcAuthorizationGrantsDao.insertOidcAuthorizationGrants(Collections.singletonList(grant));
    }

    @Override
    public boolean endSession(String sid) {
        OidcAuthorizationGrantsSearchParameters searchParameters = new OidcAuthorizationGrantsSearchParameters();
        searchParameters.sids = new String[]{sid};
        // Only sids is set, so the search handed to inactiveOidcAuthorizationGrants is not
        // narrowed by client.
        return oidcAuthorizationGrantsDao.inactiveOidcAuthorizationGrants(searchParameters);
    }

    @Override
    public boolean hasPermission(List<CustomAuthorizationDetail> authorizationDetails, String userName) {
        // user stays null for an unknown name. The id looked up by name is parsed as an int, so a
        // non-numeric id throws NumberFormatException.
        IportalUser user = iportalSecurityComponent.getUserInfo(userName);
        if (user != null) {
            user.id = Integer.parseInt(iportalSecurityComponent.getUserIdByName(userName));
        }
        List<String> personalFilePathList = getPersonalFilePath(userName);
        // Every detail must pass. An empty detail list therefore yields true, and a null detail or
        // blank type fails the whole request.
        return authorizationDetails.stream().allMatch(detail -> checkDetail(user, detail, personalFilePathList));
    }

    protected boolean checkDetail(IportalUser user, CustomAuthorizationDetail authorizationDetail, List<String> personalFilePathList) {
        if (authorizationDetail == null || StringUtils.isBlank(authorizationDetail.type))
            return false;
        switch (authorizationDetail.type) {
            case "file-system-permission":
                // Each location must normalize to a non-null path that starts with one of the
                // user's personal directory prefixes. With datastore ds1 and user id 7, a location
                // under ds1/personalDir/7/ ending in a/../b is reduced to b and passes. One ending
                // in 7/../8/f becomes 8/f and fails. An empty prefix list fails every location.
                return authorizationDetail.locations.stream()
                        .allMatch(location -> {
                            String normalizedLocation = normalizeLocation(location);
                            return normalizedLocation != null && personalFilePathList.stream()
                                    .anyMatch(normalizedLocation::startsWith);
                        });
            case "iserver-permission":
                if (user == null) {
                    return false;
                }
                // Only users with the DATA_CENTER or ADMIN role can pass. Each permission must
                // then name a provider, component or service instance whose name starts with
                // portal-<user id>-, or appear in WHITELISTED_PERMISSIONS. For user id 7,
                // services:access:instance^portal-7-map passes and
                // services:access:instance^portal-8-map fails.
                String expectProviderComponentPrefix = "portal-" + user.id + "-";
                List<String> roles = Arrays.stream(user.roles).collect(Collectors.toList());
                if (roles.contains("DATA_CENTER") || roles.contains("ADMIN")) {
                    return authorizationDetail.permissions.stream().allMatch(p -> {
                        // 授权的iServer资源权限中，构件/服务资源所属用户是经过转义的，不同于真实用户名
                        return (p.startsWith("provider:view:provider^") && p.startsWith("provider:view:provider^" + expectProviderComponentPrefix))
                                || (p.startsWith("provider:view:component^") && p.startsWith("provider:view:component^" + expectProviderComponentPrefix))
                                || (p.startsWith("services:access:instance^") && p.startsWith("services:access:instance^" + expectProviderComponentPrefix))
                                || (p.startsWith("services:edit:instance^") && p.startsWith("services:edit:instance^" + expectProviderComponentPrefix))
                                || (p.startsWith("component:edit:component^") && p.startsWith("component:edit:component^" + expectProviderComponentPrefix))
                                || WHITELISTED_PERMISSIONS.contains(p);
                    });
                }
                return false;
            case "iportal-resource-permission":
                // Every resource id must allow every listed action, and a null or empty action
                // list fails at once. An empty resourceIds list yields true. resourceType must be
                // a ResourceType constant name, since valueOf throws IllegalArgumentException
                // otherwise.
                for (Integer resourceId : authorizationDetail.resourceIds) {
                    if (!CollectionUtils.isEmpty(authorizationDetail.actions) && authorizationDetail.actions.stream().allMatch(action -> permissionDao.hasPermission(ResourceEntity.ResourceType.valueOf(authorizationDetail.resourceType), resourceId, user, castPermission(action, authorizationDetail.resourceType)))) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private static String normalizeLocation(String location) {
        String unixLocation = FilenameUtils.separatorsToUnix(location);
        if (unixLocation == null) {
            return null;
        }
        int schemeEnd = unixLocation.indexOf("://");
        String prefix = schemeEnd >= 0 ? unixLocation.substring(0, schemeEnd + 3) : "";
        String normalizedPath = FilenameUtils.normalize(unixLocation.substring(prefix.length()), true);
        return normalizedPath == null ? null : prefix + normalizedPath;
    }

    /**
     * Maps a requested action to a portal permission name. For non-DATA types, read gives READ and
     * readwrite gives READWRITE. For DATA only read is allowed, and it gives DOWNLOAD. Any other
     * action throws IllegalArgumentException, which propagates out of hasPermission.
     */
    protected String castPermission(String action, String resourceType) {
        if (!ResourceEntity.ResourceType.DATA.name().equals(resourceType)) {
            switch (action) {
                case "read":
                    return IportalAuthorizeEntity.PermissionType.READ.name();
                case "readwrite":
                    return IportalAuthorizeEntity.PermissionType.READWRITE.name();
                default:
                    throw new IllegalArgumentException("Unsupported action: " + action);
            }
        } else {
            if (action.equals("read")) {
                return IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD.name();
            } else {
                throw new IllegalArgumentException("Unsupported action: " + action);
            }
        }
    }

    /**
     * Builds one prefix per shared-storage mapping with a non-blank datastore id, of the form
     * <scheme>://<datastoreId>/personalDir/<userId>/. File.separator is converted back to /, so
     * the result matches on every OS, and the trailing slash keeps user 7 from matching
     * personalDir/70. A missing config or missing mappings gives an empty list.
     */
    protected List<String> getPersonalFilePath(String userName) {
        String expectUserId = iportalSecurityComponent.getUserIdByName(userName);
        SharedStorageConfig sharedStorageConfig = sharedStorageConfigComponent.getSharedStorageConfig();
        if (sharedStorageConfig != null && sharedStorageConfig.getSharedDirPathMappings() != null) {
            return sharedStorageConfig.getSharedDirPathMappings().stream()
                    .map(SharedDirPathMapping::getiServerDatastoreId)
                    .filter(StringUtils::isNotBlank)
                    .map(datastoreId -> "supermapwebsfs://" + datastoreId + File.separator + "personalDir" + File.separator + expectUserId + File.separator)
                    .map(FilenameUtils::separatorsToUnix)
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean verifyScope(String scope, String userName) {
        // A blank user name fails; a blank scope passes with nothing to check.
        if (StringUtils.isBlank(userName)) {
            return false;
        }
        if (StringUtils.isNotBlank(scope)) {
            // Splits on single spaces. openid roles passes, while two spaces between scopes yield
            // an empty token, which is not in DEFAULT_SCOPES and fails.
            final String[] split = scope.split(SPACE);
            for (String s : split) {
                if (!checkScope(s, userName)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkScope(String scope, String userName) {
        switch (scope) {
            case "publish":
                // publish depends on the Shiro subject bound to the calling thread and its
                // portal:user:publishServices permission, not on userName. No bound subject means
                // false.
                Subject subject = ThreadContext.getSubject();
                return subject != null && subject.isPermitted("portal:user:publishServices");
            default:
                return DEFAULT_SCOPES.contains(scope);
        }
    }

    @Override
    public OIDCAuthorizationGrant getAuthorizationGrant(String sid, String clientId) {
        // A blank sid returns null. Otherwise grants are matched on both sid and clientId, and the
        // first one is returned.
        if (StringUtils.isBlank(sid))
            return null;
        OidcAuthorizationGrantsSearchParameters parameter = new OidcAuthorizationGrantsSearchParameters();
        parameter.sids = new String[]{sid};
        parameter.clientIds = new String[]{clientId};
        if (CollectionUtils.isEmpty(oidcAuthorizationGrantsDao.selectOidcAuthorizationGrants(parameter))) {
            return null;
        }
        return oidcAuthorizationGrantsDao.selectOidcAuthorizationGrants(parameter).get(0);
    }

    protected void job() {
        // Forces eviction of expired codes between normal cache accesses.
        authorizationCodeCache.cleanUp();
    }

    @PreDestroy
    public void close() {
        // Drops all pending codes, runs eviction, then stops the sweep thread so no further runs
        // are scheduled.
        authorizationCodeCache.invalidateAll();
        authorizationCodeCache.cleanUp();
        cleanExpireOIDCCacheExecutor.shutdown();
    }

}
