package com.torrerio.services.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * Realm of the sign-ins the server itself vouches for ({@link BuiltInToken}: the guest, the built-in
 * system account, users signed in through OAuth): no password is checked. The user gets the roles and
 * permissions that the token names and, where the token asks for them, the roles of the stored user and
 * the permissions that the permission DAOs give those roles (bean "builtInRealm" of shiro.ini).
 */
public class BuiltInRealm extends ResourceIdentifiedPermissionAuthorizingRealm {
    private PermissionDAOs permissionDAOs;

    public BuiltInRealm() {
        setCredentialsMatcher(new AllowAllCredentialsMatcher());
    }

    public void setPermissionDAOs(PermissionDAOs value) {
        this.permissionDAOs = value;
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        return token instanceof BuiltInToken;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) {
        BuiltInToken token = (BuiltInToken) authenticationToken;
        PrincipalCollection principals = token.toPrincipals(getName());
        ((BuiltInToken.BuiltInSimplePrincipalCollection) principals).add(new Grant(token), getName());
        return new SimpleAuthenticationInfo(principals, token.getCredentials());
    }

    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
        Collection<Grant> grants = principals.fromRealm(getName()).isEmpty() ? Collections.<Grant>emptySet()
                : principals.byType(Grant.class);
        if (grants.isEmpty()) {
            return null;
        }
        Grant grant = grants.iterator().next();
        String userName = (String) principals.getPrimaryPrincipal();
        Set<String> roles = new LinkedHashSet<String>(grant.roles);
        Set<String> groups = Collections.emptySet();
        Set<String> permissions = new LinkedHashSet<String>(grant.permissions);
        Manager manager = Manager.getInstance();
        User user = manager == null || !(grant.lookupRole || grant.lookupPermission) ? null : manager.getUser(userName);
        if (grant.lookupRole && user != null) {
            if (user.roles != null) {
                Collections.addAll(roles, user.roles);
            }
            if (user.userGroups != null) {
                groups = new LinkedHashSet<String>();
                Collections.addAll(groups, user.userGroups);
            }
        }
        if (grant.lookupPermission && permissionDAOs != null) {
            permissions.addAll(UsernameBasedRealmUtil.getPermissions(userName, groups, roles, resourceIds,
                    permissionDAOs.getPermissionDAO()));
        }
        SimpleAuthorizationInfo result = new SimpleAuthorizationInfo(roles);
        result.setStringPermissions(permissions);
        return result;
    }

    /**
     * What a built-in sign-in was granted, kept among its principals.
     */
    static class Grant implements Serializable {
        private static final long serialVersionUID = 1L;
        final Set<String> roles;
        final Set<String> permissions;
        final boolean lookupRole;
        final boolean lookupPermission;

        Grant(BuiltInToken token) {
            roles = new LinkedHashSet<String>(token.getRoles());
            permissions = new LinkedHashSet<String>(token.getPermissions());
            lookupRole = token.isLookupRole();
            lookupPermission = token.isLookupPermission();
        }
    }
}
