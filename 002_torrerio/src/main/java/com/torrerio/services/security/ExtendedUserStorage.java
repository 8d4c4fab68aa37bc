package com.torrerio.services.security;

/**
 * An outside user store (Spring bean) that checks passwords and gives user info; each
 * implementation is named by {@link ExtendedUserStorageIdentification}.
 */
public interface ExtendedUserStorage {
    boolean isValid(String userName, String password);

    ExtendedUserInfo getUser(String userName);
}
