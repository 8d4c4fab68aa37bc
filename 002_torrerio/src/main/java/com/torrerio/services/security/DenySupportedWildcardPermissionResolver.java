package com.torrerio.services.security;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.PermissionResolver;

/**
 * Resolves permission strings where a "denied:" prefix marks a denial (as stored by
 * {@link ServiceBeanPermission}). A granting permission never implies a denial, even "*", and a
 * denial never grants anything but denials. A checked permission may name its resource after "@"
 * ("iportal:datas:7:delete@data:7"), so that the realm loads that resource's permissions.
 */
public class DenySupportedWildcardPermissionResolver implements PermissionResolver {
    public static final String DENIED_PREFIX = "denied:";

    @Override
    public Permission resolvePermission(String permissionString) {
        return new DenySupportedWildcardPermission(permissionString);
    }

    static boolean isDeniedString(String permissionString) {
        return StringUtils.startsWith(permissionString, DENIED_PREFIX);
    }

    /**
     * Wildcard permission that knows whether it is a denial.
     */
    public static class DenySupportedWildcardPermission extends WildcardPermission implements ResourceIdentifier {
        private static final long serialVersionUID = 1L;
        private final boolean denied;
        private final String resourceId;

        public DenySupportedWildcardPermission(String wildcardString) {
            super(StringUtils.substringBefore(wildcardString, "@"));
            this.denied = isDeniedString(wildcardString);
            this.resourceId = StringUtils.substringAfter(wildcardString, "@");
        }

        @Override
        public String getResourceId() {
            return resourceId;
        }

        public boolean isDenied() {
            return denied;
        }

        @Override
        public boolean implies(Permission p) {
            boolean otherDenied = p instanceof DenySupportedWildcardPermission
                    ? ((DenySupportedWildcardPermission) p).denied
                    : p instanceof WildcardPermission && DenySupportedWildcardPermissionResolver
                            .isDeniedString(((WildcardPermission) p).getWildcardString());
            if (otherDenied != denied) {
                return false;
            }
            return super.implies(p);
        }
    }
}
