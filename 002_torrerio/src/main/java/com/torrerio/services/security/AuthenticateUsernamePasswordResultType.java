package com.torrerio.services.security;

/**
 * Outcome of checking a user name and password against a security storage.
 */
public enum AuthenticateUsernamePasswordResultType {
    VALIED, INVALID, DOEST_NOT_EXIST, EXTENDED, LOCKED, EXPIRED
}
