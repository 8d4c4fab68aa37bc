package com.torrerio.services.security;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shared steps of the realms that authorize by user name.
 */
final class UsernameBasedRealmUtil {
    private UsernameBasedRealmUtil() {
    }

    /**
     * The permissions all DAOs give the user, its groups and roles for the resources; a DAO that
     * answers null adds nothing.
     */
    static Set<String> getPermissions(String username, Collection<? extends String> groups,
            Collection<? extends String> roles, Set<String> resourceIds, PermissionDAO[] daos) {
        Set<String> result = new LinkedHashSet<String>();
        if (daos == null) {
            return result;
        }
        for (PermissionDAO dao : daos) {
            Set<String> permissions = dao.getPermission(username, groups, roles, resourceIds);
            if (permissions != null) {
                result.addAll(permissions);
            }
        }
        return result;
    }
}
