/*
 * Sets up the pac4j and Keycloak environment from Shiro's named objects, replaces the Keycloak
 * config at runtime, and returns the config currently in use.
 */
package com.torrerio.services.security.pac4j;

import com.torrerio.services.security.KeycloakConfig;

import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.web.env.WebEnvironment;

public interface Pac4jConfigurator {
    
    void initPac4jEnv(WebEnvironment enviroment,
                      DefaultEnvironment namedObjects);
    
    void reInitKeycloakContext(KeycloakConfig newKeycloakConfig);
    
    KeycloakConfig getKeycloakConfig();
}
