/*
 * Logs a request in from JWT claims that have already been parsed, and returns the current
 * subject's pac4j roles.
 */
package com.torrerio.services.security.pac4j;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Pac4jSecurityProcessor {
    
    void loginByKeycloakCredential(HttpServletRequest request, HttpServletResponse response,
            Map<String, Object> jwtClaimsMap);
    
    String[] getRolesFromPac4jPrincipal();
}
