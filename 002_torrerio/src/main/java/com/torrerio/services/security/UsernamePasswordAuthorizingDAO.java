package com.torrerio.services.security;

import java.util.Set;

/**
 * Groups, roles and password checks of users, as used by {@link UsernamePasswordRealm}.
 */
public interface UsernamePasswordAuthorizingDAO {
    Set<String> getGroups(String user);

    Set<String> getRoles(String user, Set<String> groups);

    AuthenticateUsernamePasswordResult authenticate(String userName, char[] password);
}
