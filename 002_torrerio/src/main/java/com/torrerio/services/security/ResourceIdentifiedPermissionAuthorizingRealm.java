/*
 * Abstract Shiro realm that carries the resource ids named by checked permissions into the
 * authorization lookup. Each permission-check override wraps the principals in a
 * ResourceIdentifiedPrincipalCollection holding those ids, then delegates to AuthorizingRealm.
 * AuthorizingRealm then calls back the final one-argument doGetAuthorizationInfo, which unwraps
 * the ids and passes them to the abstract two-argument method that subclasses implement.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * Realm whose permission checks pass the ids of the checked resources (from
 * {@link ResourceIdentifier} permissions) on to {@link #doGetAuthorizationInfo(PrincipalCollection, Set)},
 * so that only the permissions of those resources are loaded.
 */
public abstract class ResourceIdentifiedPermissionAuthorizingRealm extends AuthorizingRealm {

    /** As the product's other realms: "*" grants no denial such as "denied:guestonly". */
    protected ResourceIdentifiedPermissionAuthorizingRealm() {
        setPermissionResolver(new DenySupportedWildcardPermissionResolver());
    }

    public static PrincipalCollection resourceIdentifiedPrincipals(PrincipalCollection principals,
            Permission... permissions) {
        // Varargs entry for the single-permission checks, so they share the collection logic.
        return resourceIdentifiedPrincipals(principals, Arrays.asList(permissions));
    }

    /**
     * Comma separated ids are split; without any id the principals are returned unchanged.
     */
    public static PrincipalCollection resourceIdentifiedPrincipals(PrincipalCollection principals,
            Collection<Permission> permissions) {
        // A set drops duplicates, so ids "a,b" and "b" give {a, b}.
        Set<String> resourceIds = new HashSet<String>();
        for (Permission permission : permissions) {
            if (permission instanceof ResourceIdentifier) {
                String resourceId = ((ResourceIdentifier) permission).getResourceId();
                if (StringUtils.isNotEmpty(resourceId)) {
                    // StringUtils.split skips empty tokens, so "a,,b" yields just a and b.
                    resourceIds.addAll(Arrays.asList(StringUtils.split(resourceId, ',')));
                }
            }
        }
        // Returning the original principals when no ids are found means the lookup later receives
        // an empty id set.
        return resourceIds.isEmpty() ? principals : new ResourceIdentifiedPrincipalCollection(principals, resourceIds);
    }

    @Override
    public void checkPermission(PrincipalCollection principal, Permission permission) {
        // The wrap must happen before super, because AuthorizingRealm fetches authorization info
        // from the principals it is given.
        super.checkPermission(resourceIdentifiedPrincipals(principal, permission), permission);
    }

    @Override
    public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions)
            throws AuthorizationException {
        super.checkPermissions(resourceIdentifiedPrincipals(principal, permissions), permissions);
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection principals, List<Permission> permissions) {
        return super.isPermitted(resourceIdentifiedPrincipals(principals, permissions), permissions);
    }

    @Override
    public boolean isPermitted(PrincipalCollection principals, Permission permission) {
        return super.isPermitted(resourceIdentifiedPrincipals(principals, permission), permission);
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection principal, Collection<Permission> permissions) {
        return super.isPermittedAll(resourceIdentifiedPrincipals(principal, permissions), permissions);
    }

    /**
     * Being final, this method cannot be bypassed by subclasses. Calls not overridden here, such
     * as role checks, arrive with plain principals and so get an empty id set.
     */
    @Override
    protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Set<String> resourceIds = Collections.<String>emptySet();
        if (principals instanceof ResourceIdentifiedPrincipalCollection) {
            resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
        }
        return doGetAuthorizationInfo(principals, resourceIds);
    }

    /**
     * resourceIds is never null: the wrapper turns null into an empty set, and unwrapped
     * principals get Collections.emptySet().
     */
    public abstract AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds);
}
