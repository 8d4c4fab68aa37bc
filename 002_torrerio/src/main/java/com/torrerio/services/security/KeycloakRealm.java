/*
 * Shiro realm on top of the pac4j realm that signs in Keycloak/OIDC profiles and adds
 * product-specific authorization. Authentication flattens the pac4j profiles into one and makes
 * the username the primary principal. For iPortal it also creates the matching local user through
 * Manager, or updates that user's roles. Authorization starts from the parent's roles, adds
 * EVERYONE and usually USER, then merges string permissions from every PermissionDAO, narrowed to
 * the resource ids carried by the permission being checked. setPermissionDAOs must be called
 * before any authorization, because authorization iterates permissionDAOs, and its listener clears
 * the whole authorization cache on every permission change.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ProductTypeUtil;

import io.buji.pac4j.realm.Pac4jRealm;
import io.buji.pac4j.subject.Pac4jPrincipal;
import io.buji.pac4j.token.Pac4jToken;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.oidc.profile.keycloak.KeycloakOidcProfile;

public class KeycloakRealm extends Pac4jRealm {
    /**
     * Creation and role updates use separate locks, so two logins of a new user cannot both add
     * it, while updates are serialized independently of creation.
     */
    private ReentrantLock userCreateLock = new ReentrantLock();
    private ReentrantLock userUpdateLock = new ReentrantLock();

    private PermissionDAOs permissionDAOs;

    public KeycloakRealm() {
        // String permissions returned by the DAOs are turned into Permission objects by this
        // resolver.
        setPermissionResolver(new DenySupportedWildcardPermissionResolver());
    }

    /**
     * Both callbacks ignore which users, roles or resources changed and clear the entire cache, so
     * the next check rebuilds authorization info from the DAOs.
     */
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener = new PermissionDAO.PermissionModifiedListener() {
        @Override
        public void permissionModified(String[] userNames, String[] userGroups, String[] roles) {
            Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
            if (cache != null) {
                cache.clear();
            }
        }

        @Override
        public void permissionModified(String[] resourceIds) {
            Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
            if (cache != null) {
                cache.clear();
            }
        }
    };

    /**
     * Collects the comma-separated ids of every ResourceIdentifier permission; for example "a,b"
     * and "c" give {a, b, c}. Other permission types and empty ids add nothing. With no ids, the
     * principal is returned unchanged so that all permissions are loaded.
     */
    private static PrincipalCollection filterByResourceIds(PrincipalCollection principal,
                                                           Collection<Permission> permissions) {
        Set<String> resourceIds = new HashSet<>(permissions.size());
        for (Permission permission : permissions) {
            if (permission instanceof ResourceIdentifier) {
                String resourceId = ((ResourceIdentifier) permission).getResourceId();
                if (StringUtils.isEmpty(resourceId)) {
                    continue;
                }
                resourceIds.addAll(Arrays.asList(StringUtils.split(resourceId, ',')));
            }
        }
        if (resourceIds.isEmpty()) {
            // 没有任何 resourceId 限定，则需要获取所有权限
            return principal;
        } else {
            return new ResourceIdentifiedPrincipalCollection(principal, resourceIds);
        }
    }

    private static PrincipalCollection filterByResourceIds(
            PrincipalCollection principal, Permission... permissions) {
        return filterByResourceIds(principal, Arrays.asList(permissions));
    }

    /**
     * Registers the cache-clearing listener on the DAOs; a null argument throws at that call.
     */
    public void setPermissionDAOs(PermissionDAOs permissionDAOs) {
        this.permissionDAOs = permissionDAOs;
        permissionDAOs.addPermissionModiedLIstener(permissionModifiedListener);
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {

        // Only Pac4jToken is supported; any other token type fails this cast with
        // ClassCastException.
        Pac4jToken pac4jToken = (Pac4jToken) token;

        List<UserProfile> profiles = pac4jToken.getProfiles();

        // An empty profile list falls back to a blank CommonProfile, so the username may be null.
        UserProfile profile = ProfileHelper.flatIntoOneProfile(profiles)
                .orElse(new CommonProfile());

        String username = profile.getUsername();

        Pac4jPrincipal pac4jPrincipal = new Pac4jPrincipal(profiles, this.getPrincipalNameAttribute());

        // The username comes first so that it becomes the primary principal, which
        // doGetAuthorizationInfo reads as the user name.
        List<?> principals = CollectionUtils.asList(username, pac4jPrincipal);

        // The credentials are the hash code of the profile list, not a secret.
        Object pCredentials = pac4jToken.getProfiles().hashCode();
        AuthenticationInfo info = new SimpleAuthenticationInfo(principals, pCredentials, this.getName());

        //同步用户
        this.syncUser(profile);
        return info;
    }

    /**
     * Keeps the local user store in step with the Keycloak profile, and only for the iPortal
     * product type; other products return at once.
     */
    private void syncUser(UserProfile commonProfile) {
        if (!ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            return;
        }
        String userName = commonProfile.getUsername();
        //不存在该用户，新建该用户
        if (Manager.getInstance().getUser(userName) == null) {
            try {
                userCreateLock.lock();
                // Checked again under the lock, because another login may have created the user
                // after the unlocked check.
                if (Manager.getInstance().getUser(userName) == null) {
                    User user = new User();
                    user.name = userName;
                    // The local account receives a fresh random 128-bit number in base 36 behind
                    // the KC_PSW_ prefix.
                    user.password = "KC_PSW_" + new BigInteger(128, new SecureRandom()).toString(36);
                    user.description = "keycloak user";
                    if (commonProfile instanceof KeycloakOidcProfile) {
                        user.email = ((KeycloakOidcProfile) commonProfile).getEmail();
                    }
                    // New users are placed in the THIRD_PART_AUTHORIZED group and take their roles
                    // from the Keycloak profile.
                    user.userGroups = new String[]{"THIRD_PART_AUTHORIZED"};
                    user.roles = commonProfile.getRoles().toArray(new String[commonProfile.getRoles().size()]);
                    Manager.getInstance().addUser(user);
                }
            } finally {
                userCreateLock.unlock();
            }
        }
        //存在该用户，如果角色有变化，更新他的角色
        else {
            try {
                userUpdateLock.lock();
                if (Manager.getInstance().getUser(userName) != null) {
                    Set<String> keycloakUserRoles = commonProfile.getRoles();
                    User iportalUser = Manager.getInstance().getUser(userName);
                    Set<String> userRoleSet = new HashSet<>(Arrays.asList(iportalUser.roles));
                    // NOPASSWORD is left out of the comparison, so local {USER, NOPASSWORD}
                    // against Keycloak {USER} counts as equal and nothing is written. Any other
                    // difference replaces the local roles with the Keycloak roles, which also
                    // drops NOPASSWORD.
                    userRoleSet.remove("NOPASSWORD");
                    // keycloak 角色含 ADMIN 且本地用户含 SYSTEM 时不更新
                    boolean isNotConfigSystem = keycloakUserRoles.contains("ADMIN")
                            && userRoleSet.contains("SYSTEM");
                    if (!isNotConfigSystem && !userRoleSet.equals(keycloakUserRoles)) {
                        User updateUser = iportalUser.copy();
                        updateUser.roles = keycloakUserRoles.toArray(new String[keycloakUserRoles.size()]);
                        Manager.getInstance().alterUser(userName, updateUser);
                    }

                }
            } finally {
                userUpdateLock.unlock();
            }
        }
    }

    @Override
    protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Set<String> resourceIds = Collections.emptySet();
        // The resource ids exist only when a permission check wrapped the principals via
        // filterByResourceIds; otherwise an empty set is passed on.
        if (principals instanceof ResourceIdentifiedPrincipalCollection) {
            resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
        }
        return doGetAuthorizationInfo(principals, resourceIds);
    }

    /**
     * Returns null for principals that were not produced by this realm, so that other realms
     * answer for them.
     */
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
        Collection realmNames = principals.getRealmNames();
        if (!realmNames.contains(this.getName())) {
            return null;
        }
        SimpleAuthorizationInfo info = (SimpleAuthorizationInfo) super.doGetAuthorizationInfo(new SimplePrincipalCollection(principals));
        Set<String> roles = info.getRoles();
        if (roles == null) {
            roles = new LinkedHashSet<>();
        }
        roles.add("EVERYONE");
        // The primary principal is the username set during authentication; GUEST never gets USER,
        // and neither does a user holding UNAUTHORIZED.
        String userName = String.valueOf(principals.getPrimaryPrincipal());
        // 非 GUEST 且不含 UNAUTHORIZED 角色时，默认拥有普通用户角色
        if (!StringUtils.equals("GUEST", userName)
                && !roles.contains("UNAUTHORIZED")) {
            roles.add("USER");
        }
        info.setRoles(roles);

        Set<String> permissions = info.getStringPermissions();
        if (permissions == null) {
            permissions = new HashSet<>();
        }

        // Every DAO is asked with the user name, no user group, the role set that already includes
        // EVERYONE and any USER role, and the resource ids. Their results are unioned.
        for (PermissionDAO permissionDAO : permissionDAOs.getPermissionDAO()) {
            permissions.addAll(permissionDAO.getPermission(userName, null, roles, resourceIds));
        }
        info.setStringPermissions(permissions);

        return info;
    }


    /**
     * Each check first wraps the principal with the resource ids taken from the permission or
     * permissions, so authorization info is built only for those resources when any ids are
     * present.
     */
    @Override
    public void checkPermission(PrincipalCollection principal, Permission permission) {
        super.checkPermission(filterByResourceIds(principal, permission), permission);
    }

    @Override
    public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions) {
        super.checkPermissions(filterByResourceIds(principal, permissions), permissions);
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection principal, List<Permission> permissions) {
        return super.isPermitted(filterByResourceIds(principal, permissions), permissions);
    }

    @Override
    public boolean isPermitted(PrincipalCollection principal, Permission permission) {
        return super.isPermitted(filterByResourceIds(principal, permission), permission);
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection principal, Collection<Permission> permissions) {
        return super.isPermittedAll(filterByResourceIds(principal, permissions), permissions);
    }
}
