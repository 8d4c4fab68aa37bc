package com.torrerio.services.security;

/**
 * Result of {@link UsernamePasswordAuthorizingDAO#authenticate(String, char[])}. For EXTENDED,
 * extendedStorage names the extended user storage that holds the user's password.
 */
public class AuthenticateUsernamePasswordResult {
    public AuthenticateUsernamePasswordResultType type;
    public String extendedStorage;
}
