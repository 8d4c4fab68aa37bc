/*
 * Does nothing on Keycloak login and always returns an empty role array; the factory picks this
 * class when the Keycloak environment check fails.
 */
package com.torrerio.services.security.pac4j;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FakePac4jSecurityProcessorIml implements Pac4jSecurityProcessor {
    
    @Override
    public void loginByKeycloakCredential(HttpServletRequest request, HttpServletResponse response,
            Map<String, Object> jwtClaimsMap) {
        
    }
    
    @Override
    public String[] getRolesFromPac4jPrincipal() {
        return new String[]{};
    }
}
