/*
 * Supplies the Pac4jConfigurator implementation to use.
 */
package com.torrerio.services.security.pac4j;

public interface Pac4jConfiguratorFactory {
    Pac4jConfigurator newInstance();
}
