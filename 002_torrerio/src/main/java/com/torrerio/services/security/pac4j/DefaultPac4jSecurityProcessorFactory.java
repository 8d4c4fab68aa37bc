/*
 * Returns a new processor on each call: the Keycloak login processor when the environment check
 * passes, otherwise one whose login does nothing and whose role list is empty.
 */
package com.torrerio.services.security.pac4j;

import com.torrerio.services.security.Pac4jEnvCheckUtil;

/**
 * 用于识别提供哪个Pac4jSecurityProcessor的实例
 */
public class DefaultPac4jSecurityProcessorFactory implements Pac4jSecurityProcessorFactory {
    
    @Override
    public Pac4jSecurityProcessor newInstance() {
        return Pac4jEnvCheckUtil.isKeycloakClientEnvAvailable() ? new Pac4jSecurityProcessorImpl() :
                                                    new FakePac4jSecurityProcessorIml();
    }
}
