package com.torrerio.services.security;

/**
 * Told when a user of an extended user storage signs in for the first time.
 */
public interface UsernamePasswordRealmListener {
    void extendedUserAdded(String extendedStorageKey, String userName, ExtendedUserInfo userInfo);
}
