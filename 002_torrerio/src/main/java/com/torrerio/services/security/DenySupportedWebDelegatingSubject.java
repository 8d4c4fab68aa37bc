/*
 * Wraps Shiro's web subject so that every permission check is made twice. First the permission
 * itself goes through the usual delegation to the security manager. Then its denial string, the
 * permission text with DENIED_PREFIX in front, is checked the same way. A permission counts as
 * granted only when the first check passes and the second fails. The check variants throw
 * UnauthorizedException when a denial is held even though the grant passed. Permission objects are
 * turned back into their wildcard text so that the denial string can be built from them.
 */
package com.torrerio.services.security;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.web.subject.support.WebDelegatingSubject;

/**
 * Web subject that refuses a permission when the subject holds its denial ("denied:" + permission),
 * whatever else it is granted.
 */
public class DenySupportedWebDelegatingSubject extends WebDelegatingSubject {

    public DenySupportedWebDelegatingSubject(PrincipalCollection principals, boolean authenticated, String host,
            Session session, boolean sessionEnabled, ServletRequest request, ServletResponse response,
            SecurityManager securityManager) {
        super(principals, authenticated, host, session, sessionEnabled, request, response, securityManager);
    }

    /**
     * Asks the same realm chain whether the subject holds the denial string, so denials are stored
     * and looked up just like grants.
     */
    private boolean isDenied(String permission) {
        return super.isPermitted(DenySupportedWildcardPermissionResolver.DENIED_PREFIX + permission);
    }

    /**
     * Other Permission types, or a wildcard with no text, fall back to String.valueOf, so the
     * denial string then comes from that class's toString.
     */
    private static String toPermissionString(Permission permission) {
        if (permission instanceof WildcardPermission && ((WildcardPermission) permission).getWildcardString() != null) {
            return ((WildcardPermission) permission).getWildcardString();
        }
        return String.valueOf(permission);
    }

    @Override
    public boolean isPermitted(String permission) {
        return super.isPermitted(permission) && !isDenied(permission);
    }

    @Override
    public boolean isPermitted(Permission permission) {
        return super.isPermitted(permission) && !isDenied(toPermissionString(permission));
    }

    @Override
    public void checkPermission(String permission) throws AuthorizationException {
        // The grant check runs first and throws on its own when the permission is missing; only a
        // granted permission is then tested for its denial.
        super.checkPermission(permission);
        if (isDenied(permission)) {
            throw new UnauthorizedException("Subject does not have permission [" + permission + "]");
        }
    }

    @Override
    public void checkPermission(Permission permission) throws AuthorizationException {
        super.checkPermission(permission);
        if (isDenied(toPermissionString(permission))) {
            throw new UnauthorizedException("Subject does not have permission [" + permission + "]");
        }
    }
}
