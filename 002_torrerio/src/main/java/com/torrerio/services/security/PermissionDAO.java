package com.torrerio.services.security;

import java.util.Collection;
import java.util.Set;

/**
 * Source of permission strings for users, groups and roles; told of changes to users, groups and
 * roles as a {@link SecurityInfoListener}.
 */
public interface PermissionDAO extends SecurityInfoListener {
    Set<String> getPermission(String user, Collection<? extends String> groups,
            Collection<? extends String> roles, Set<String> resourceIds);

    void addPermissionModifiedListener(PermissionModifiedListener listener);

    /**
     * Told when permissions change, either for principals or for resources.
     */
    interface PermissionModifiedListener {
        void permissionModified(String[] users, String[] groups, String[] roles);

        void permissionModified(String[] resourceIds);
    }
}
