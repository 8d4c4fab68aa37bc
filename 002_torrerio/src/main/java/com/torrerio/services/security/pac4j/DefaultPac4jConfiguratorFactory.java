/*
 * Returns a configurator singleton: the Keycloak-backed one when the environment check passes,
 * otherwise one that only keeps a KeycloakConfig.
 */
package com.torrerio.services.security.pac4j;

import com.torrerio.services.security.Pac4jEnvCheckUtil;

public class DefaultPac4jConfiguratorFactory implements Pac4jConfiguratorFactory {
    
    @Override
    public Pac4jConfigurator newInstance() {
        return Pac4jEnvCheckUtil.isKeycloakClientEnvAvailable() ? Pac4jConfiguratorImpl.getInstance() :
                                                    FakePac4jConfiguratorImpl.getInstance();
    }
}
