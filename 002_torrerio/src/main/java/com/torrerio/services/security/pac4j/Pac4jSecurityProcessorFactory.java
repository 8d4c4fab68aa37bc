/*
 * Supplies the Pac4jSecurityProcessor implementation to use.
 */
package com.torrerio.services.security.pac4j;

public interface Pac4jSecurityProcessorFactory {
    
    Pac4jSecurityProcessor newInstance();
}
