/*
 * Checked exception with no message of its own, thrown by getInnerUserId when no user is bound.
 */
package com.torrerio.services.security;

public class OAuth2IdDoesNotBindException extends Exception {
    private static final long serialVersionUID = -3813859435828143920L;
}
