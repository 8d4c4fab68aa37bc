/*
 * Shiro realm that authenticates a username and password through UsernamePasswordAuthorizingDAO,
 * falling back to pluggable ExtendedUserStorage instances. It also builds roles and string
 * permissions for a requested set of resource ids. doGetAuthenticationInfo makes the password
 * decision itself, so the installed PasswordMatcher only lets the result through. Extended-storage
 * logins carry extra principals, which send authorization down a separate branch and give those
 * users a null authorization cache key. setAuthorizingDAO and setPermissionDAOs must be called
 * before use, because both paths dereference their values; any permission change clears the whole
 * authorization cache.
 */
package com.torrerio.services.security;

import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.slf4j.cal10n.LocLogger;
import org.springframework.aop.framework.AopProxyUtils;

public class UsernamePasswordRealm extends ResourceIdentifiedPermissionAuthorizingRealm {

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(CasRealm.class, resourceManager);
    /**
     * Delegate that forwards to the listeners registered through addListener. It is notified when
     * a user signs in through authenticateExtendedStorages, but not through
     * authenticateExtendedStorage.
     */
    private UsernamePasswordRealmListener listener = SimpleEventHelper.createDelegate(UsernamePasswordRealmListener.class);
    private UsernamePasswordAuthorizingDAO authorizingDAO;
    protected PermissionDAOs permissionDAO;
    /**
     * Both callbacks drop every cached authorization entry, whatever users, groups, roles or
     * resources changed.
     */
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener = new PermissionDAO.PermissionModifiedListener() {
        @Override
        public void permissionModified(String[] users, String[] groups, String[] roles) {
            clearAuthorizationCache();
        }

        @Override
        public void permissionModified(String[] resourceIds) {
            clearAuthorizationCache();
        }
    };
    /**
     * Keyed by each storage's ExtendedUserStorageIdentification value. This class only replaces
     * the field with a fully built new map, so a reader that copies the reference once sees one
     * consistent map.
     */
    protected volatile Map<String, ExtendedUserStorage> extendedStorageMap = Collections.emptyMap();

    public UsernamePasswordRealm() {
        // Goes through super, because this class's own setCredentialsMatcher ignores its argument,
        // which keeps PasswordMatcher in place.
        super.setCredentialsMatcher(new PasswordMatcher());
    }

    @Override
    public void setCredentialsMatcher(CredentialsMatcher credentialsMatcher) {
    }

    @Override
    public void setCacheManager(CacheManager cacheManager) {
        super.setCacheManager(new CacheManager() {
            @Override
            public <K, V> Cache<K, V> getCache(String cacheName) throws CacheException {
                // Each cache from the supplied manager is wrapped in NullKeySupportedCache.
                // getAuthorizationCacheKey returns null for extended-storage users, so null keys
                // may reach the cache.
                Cache<K, V> cache = cacheManager.getCache(cacheName);
                return new NullKeySupportedCache<K, V>(cache);
            }
        });
    }

    /**
     * 设置扩展的用户存储
     *
     * @param value
     */
    public void setExtendedUserStorage(List<ExtendedUserStorage> value) {
        // A null or empty list returns early and leaves the current storages in place instead of
        // clearing them.
        if (CollectionUtils.isEmpty(value)) {
            return;
        }
        Map<String, ExtendedUserStorage> map = new HashMap<String, ExtendedUserStorage>();
        for (ExtendedUserStorage x : value) {
            if (x == null) {
                continue;
            }
            String id = getStorageIdentification(x);
            // Storages without the annotation are skipped, and for a repeated id the earliest in
            // the list is kept. For example, two storages marked with the same id leave only the
            // first one registered.
            if (id == null || map.containsKey(id)) {
                continue;
            }
            map.put(id, x);
        }
        extendedStorageMap = map;
    }

    @Override
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        // The extended login methods add principals under this realm name; for those users a null
        // key is returned instead of the inherited key.
        if (!principals.fromRealm("com.torrerio.services.security.extendeduserstoragerealm").isEmpty()) {
            return null;
        }

        return super.getAuthorizationCacheKey(principals);
    }

    private String getStorageIdentification(ExtendedUserStorage x) {
        // Reads the annotation from the runtime class, so a class that lacks it yields null.
        ExtendedUserStorageIdentification identification = x.getClass()
                .getAnnotation(ExtendedUserStorageIdentification.class);
        if (identification == null) {
            return null;
        }
        return identification.value();
    }

    public void setPermissionDAOs(PermissionDAOs value) {
        this.permissionDAO = value;
        // Registers the cache-clearing listener on the new value. A null value fails here with
        // NullPointerException, and each call registers the listener again.
        this.permissionDAO.addPermissionModiedLIstener(permissionModifiedListener);
    }

    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
        if (principals == null) {
            throw new AuthorizationException("PrincipalCollection method argument cannot be null.");
        }
        // Without ExtendedUserInfo the principals are handled as a database user by
        // buildAuthorizationInfo; otherwise roles and groups come from the extended info.
        ExtendedUserInfo extendedUserInfo = SecurityUtility.getExtendedUserInfo(principals);
        String username = (String) getAvailablePrincipal(principals);
        if (extendedUserInfo == null) {
            //DB里的用户走这里逻辑
            return buildAuthorizationInfo(username, getAuthorizingDAO(), resourceIds, permissionDAO.getPermissionDAO());
        //自定义特殊用户走这里逻辑，和上面有点区别
        } else {
            // Missing groups become an empty set. Roles go into a fresh mutable set, since roles are
            // added and removed below; the storage's own set is left as it is.
            Set<String> groups = extendedUserInfo.groups;
            if (groups == null) {
                groups = Collections.emptySet();
            }
            Set<String> roles = extendedUserInfo.roles == null ? null : new LinkedHashSet<String>(extendedUserInfo.roles);
            if (roles == null) {
                roles = new LinkedHashSet<String>();
            }
            if (groups != null && !groups.isEmpty()) {
                // Roles granted to the user's groups are looked up with a null username and added
                // to the extended roles.
                roles.addAll(getAuthorizingDAO().getRoles(null, groups));
            }
            // On the portal product a viewer loses ADMIN, PORTAL_USER and DATA_CENTER before the
            // admin test, so ADMIN cannot give a viewer the wildcard.
            if (ProductTypeUtil.isPortal() && isViewerUser(username, permissionDAO.getPermissionDAO())) {
                roles.removeAll(Arrays.asList("ADMIN", "PORTAL_USER", "DATA_CENTER"));
            }

            Set<String> permission = new LinkedHashSet<String>();
            // Unlike buildAuthorizationInfo, ADMIN or SYSTEM here gets "*" without a resource
            // lookup. USER is added even when UNAUTHORIZED is present, and the permission lookup
            // is skipped when resourceIds is empty.
            if (roles.contains("ADMIN") || roles.contains("SYSTEM")) {
                permission.add("*");
            } else {
                roles = new HashSet<String>(roles);
                roles.add("EVERYONE");
                if (!StringUtils.equals("GUEST", username)) {
                    roles.add("USER");
                }
                if (!resourceIds.isEmpty()) {
                    permission.addAll(UsernameBasedRealmUtil.getPermissions(username, groups, roles, resourceIds, permissionDAO.getPermissionDAO()));
                }
            }
            SimpleAuthorizationInfo result = new SimpleAuthorizationInfo(roles);
            result.setStringPermissions(permission);
            return result;
        }
    }

    /**
     * Database path: groups come from the DAO by username, and roles come from the username plus
     * those groups. The viewer rule and the admin test follow the same order as the extended
     * branch.
     */
    static AuthorizationInfo buildAuthorizationInfo(String username, UsernamePasswordAuthorizingDAO dao,
                                                    Set<String> resourceIds, PermissionDAO[] daos) {
        Set<String> groups = dao.getGroups(username);
        Set<String> roles = dao.getRoles(username, groups);
        if (ProductTypeUtil.isPortal() && isViewerUser(username, daos)) {
            roles.removeAll(Arrays.asList("ADMIN", "PORTAL_USER", "DATA_CENTER"));
        }
        Set<String> permission = new LinkedHashSet<String>();
        if (roles.contains("ADMIN") || roles.contains("SYSTEM")) {
            // Admins are checked against the requested resources with a null user, groups and
            // roles. If the result contains "does_not_exist_resource", the admin gets only that
            // marker; otherwise the admin gets "*".
            Set<String> p = UsernameBasedRealmUtil.getPermissions(null, null, null, resourceIds, daos);
            if (p.contains("does_not_exist_resource")) {
                permission.add("does_not_exist_resource");
            } else {
                permission.add("*");
            }
        } else {
            // 只有在非管理员的情况下才会用到的角色
            roles = new HashSet<String>(roles);
            roles.add("EVERYONE");
            // GUEST, and any user holding UNAUTHORIZED, gets EVERYONE but not USER; for example,
            // user1 with roles {UNAUTHORIZED} ends with {UNAUTHORIZED, EVERYONE}.
            if (!StringUtils.equals("GUEST", username) && !roles.contains("UNAUTHORIZED")) {
                roles.add("USER");
            }
            permission.addAll(UsernameBasedRealmUtil.getPermissions(username, groups, roles, resourceIds, daos));
        }
        SimpleAuthorizationInfo result = new SimpleAuthorizationInfo(roles);
        result.setStringPermissions(permission);
        return result;
    }

    /**
     * Finds a permission DAO whose Spring singleton proxy target has the simple class name
     * IportalPermissionDaoImpl, then calls its own declared getUserType(String) by reflection. The
     * user counts as a viewer only if the result's text is VIEWER. DAOs that are not such proxies
     * give a null target and are skipped, and the search stops at the first matching class. A
     * missing method or failed call is logged at debug level and counts as not a viewer. A blank
     * username or an empty DAO array gives false.
     */
    private static boolean isViewerUser(String username, PermissionDAO[] daos) {
        boolean isViewer = false;
        if (StringUtils.isNotBlank(username) && ArrayUtils.isNotEmpty(daos)) {
            for (PermissionDAO dao : daos) {
                Object obj = AopProxyUtils.getSingletonTarget(dao);
                if (obj != null) {
                    Class clazz = obj.getClass();
                    if ("IportalPermissionDaoImpl".equals(clazz.getSimpleName())) {
                        try {
                            Method method = clazz.getDeclaredMethod("getUserType", String.class);
                            Object userType = method.invoke(obj, username);
                            if (userType != null) {
                                isViewer = "VIEWER".equals(userType.toString());
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            logger.debug(e.getMessage(), e);
                        }
                        break;
                    }
                }
            }
        }
        return isViewer;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken paramAuthenticationToken) throws AuthenticationException {
        UsernamePasswordToken token = (UsernamePasswordToken) paramAuthenticationToken;
        String username = token.getUsername();
        // When a Manager instance exists and puts the user in the LDAP_AUTHORIZED group, the
        // method returns null, so this realm yields no account for that user.
        if (Manager.getInstance() != null) {
            User user = Manager.getInstance().getUser(username);
            if (user != null && user.isUserGroup("LDAP_AUTHORIZED")) {
                // ldap用户则不走用用户名密码的验证
                return null;
            }
        }
        char[] password = token.getPassword();
        // The DAO result decides the outcome. VALIED returns info holding the password as
        // credentials, and INVALID returns null. DOEST_NOT_EXIST tries every extended storage,
        // while EXTENDED tries only the storage the DAO named. LOCKED and EXPIRED abort with
        // LockedAccountException carrying a localized message.
        AuthenticateUsernamePasswordResult result = getAuthorizingDAO().authenticate(token.getUsername(), password);
        AuthenticationInfo info = null;
        switch (result.type) {
            case VALIED:
                info = new SimpleAuthenticationInfo(token.getUsername(), password, getName());
                break;
            case INVALID:
                break;
            case DOEST_NOT_EXIST:
                info = authenticateExtendedStorages(username, password);
                break;
            case EXTENDED:
                info = authenticateExtendedStorage(result.extendedStorage, username, password);
                break;
            case LOCKED:
                throw new LockedAccountException(resourceManager.getMessage(SecurityManageResource.USER_WAS_LOCKED,
                        token.getUsername()));
            case EXPIRED:
                throw new LockedAccountException(resourceManager.getMessage(SecurityManageResource.USER_WAS_EXPIRED,
                        token.getUsername()));
            default:
                throw new IllegalStateException("should no be here.");
        }
        return info;
    }

    /**
     * 在扩展的存储中鉴权，遍历所有扩展存储
     *
     * @param username
     * @param cs
     * @return
     */
    private AuthenticationInfo authenticateExtendedStorages(String username, char[] cs) {
        // Reads the volatile map once, so the whole loop works on one snapshot even if the
        // storages are replaced meanwhile.
        Map<String, ExtendedUserStorage> map = extendedStorageMap;
        if (map.isEmpty()) {
            return null;
        }

        StringBuilder csb = new StringBuilder().append(cs);

        // Iteration follows HashMap order, not configuration order. The first storage that both
        // validates the password and returns user info wins; one that validates but has no user
        // info is passed over.
        for (Map.Entry<String, ExtendedUserStorage> x : map.entrySet()) {
            ExtendedUserStorage userStorage = x.getValue();
            if (userStorage.isValid(username, csb.toString())) {
                ExtendedUserInfo eser = userStorage.getUser(username);
                if (eser == null) {
                    continue;
                }
                listener.extendedUserAdded(x.getKey(), username, eser);
                SimpleAuthenticationInfo result = new SimpleAuthenticationInfo(username, cs,
                        getName());
                SimplePrincipalCollection collection = new SimplePrincipalCollection();
                collection.addAll(result.getPrincipals());
                // The storage id and user info are added under the realm name that
                // getAuthorizationCacheKey checks, alongside the username principal from this
                // realm.
                collection.addAll(Arrays.asList(new ExtendedStorageId(x.getKey()), eser),
                        "com.torrerio.services.security.extendeduserstoragerealm");
                result.setPrincipals(collection);
                return result;
            }
        }
        return null;
    }

    /**
     * 在指定的扩展存储中鉴权
     *
     * @param storageId
     * @param username
     * @param cs
     * @return
     */
    private AuthenticationInfo authenticateExtendedStorage(String storageId, String username, char[] cs) {
        // An unknown id or a failed check returns null. A storage that validates but has no user
        // info still succeeds with an empty ExtendedUserInfo, and no listener is notified on this
        // path.
        ExtendedUserStorage userStorage = extendedStorageMap.get(storageId);
        StringBuilder csb = new StringBuilder().append(cs);
        if (userStorage == null || !userStorage.isValid(username, csb.toString())) {
            return null;
        }
        ExtendedUserInfo eser = userStorage.getUser(username);
        if (eser == null) {
            eser = new ExtendedUserInfo();
        }
        SimpleAuthenticationInfo result = new SimpleAuthenticationInfo(username, cs, getName());
        SimplePrincipalCollection collection = new SimplePrincipalCollection();
        collection.addAll(result.getPrincipals());
        collection.addAll(Arrays.asList(new ExtendedStorageId(storageId), eser),
                "com.torrerio.services.security.extendeduserstoragerealm");
        result.setPrincipals(collection);
        return result;
    }

    private void clearAuthorizationCache() {
        // Null when no authorization cache is configured, in which case there is nothing to clear.
        Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
        if (cache != null) {
            cache.clear();
        }
    }

    public void setAuthorizingDAO(UsernamePasswordAuthorizingDAO value) {
        this.authorizingDAO = value;
    }

    public UsernamePasswordAuthorizingDAO getAuthorizingDAO() {
        return authorizingDAO;
    }

    /**
     * Accepts every token and info pair; the password was already judged in
     * doGetAuthenticationInfo, through the DAO or a storage's isValid.
     */
    private static class PasswordMatcher implements CredentialsMatcher {

        @Override
        public boolean doCredentialsMatch(AuthenticationToken paramAuthenticationToken,
                                          AuthenticationInfo paramAuthenticationInfo) {
            return true;
        }
    }

    public void addListener(UsernamePasswordRealmListener listener) {
        // Attaches the listener to the delegate, so it receives extendedUserAdded events.
        SimpleEventHelper.addListener(this.listener, listener);
    }
}
