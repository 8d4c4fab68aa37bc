/*
 * Shared constants for JWT handling: claim names, the issuer written into internally generated
 * tokens, and the name of the system property or environment variable that holds a Keycloak
 * frontend URL.
 */
package com.torrerio.services.security;

public final class JwtConstant {

    public static final String CLAIM_PREFERRED_USERNAME = "preferred_username";
    public static final String CLAIM_RESOURCE_ACCESS = "resource_access";
    public static final String CLAIM_METHODS = "methods";
    public static final String INTERNAL_JWT_ISSUER = "https://jwt-issuer.example";
    public static final String KEYCLOAK_FRONTEND_URL = "KEYCLOAK_FRONTEND_URL";

    private JwtConstant() {

    }
}
