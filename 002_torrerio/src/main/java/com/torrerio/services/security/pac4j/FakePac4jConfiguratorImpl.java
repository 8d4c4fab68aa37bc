/*
 * Keeps only a KeycloakConfig in a lazily created singleton and sets up no clients, realms or
 * filters. initPac4jEnv takes the config from the named objects or starts with an empty one.
 * reInitKeycloakContext swaps in a new config and carries over the old role mapping when the new
 * config has none. getKeycloakConfig unescapes the role mapping on the first read after a new
 * mapping is stored.
 */
package com.torrerio.services.security.pac4j;

import com.torrerio.services.security.KeycloakConfig;

import java.util.Optional;

import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.web.env.WebEnvironment;
import org.ini4j.spi.EscapeTool;

/**
 * keycloak类相关包缺失的场景下，提供的空实现类
 */
public class FakePac4jConfiguratorImpl implements Pac4jConfigurator {
    
    private static volatile FakePac4jConfiguratorImpl instance;
    
    private KeycloakConfig keycloakConfig;
    
    /**
     * True once the current role mapping has been unescaped in place; cleared whenever a new
     * mapping is stored.
     */
    private boolean roleMappingUnescaped;
    
    private FakePac4jConfiguratorImpl() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    
    public static FakePac4jConfiguratorImpl getInstance() {
        // Double-checked locking on the volatile field means concurrent first calls still create
        // only one instance.
        if (instance == null) {
            synchronized (FakePac4jConfiguratorImpl.class) {
                if (instance == null) {
                    instance = new FakePac4jConfiguratorImpl();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void initPac4jEnv(WebEnvironment enviroment,
            DefaultEnvironment namedObjects) {
        keycloakConfig = namedObjects.getObject("keycloakConfig", KeycloakConfig.class);
        roleMappingUnescaped = false;
        if (keycloakConfig == null) {
            keycloakConfig = new KeycloakConfig();
        }
    }
    
    @Override
    public void reInitKeycloakContext(KeycloakConfig newKeycloakConfig) {
        if (newKeycloakConfig == null) {
            throw new IllegalArgumentException("Updated KeycloakConfig object can not be null!");
        }
        if (newKeycloakConfig.getRoleMapping() == null) {
            // A carried-over mapping may already have been unescaped, so the flag is left
            // unchanged and that mapping is not unescaped a second time.
            newKeycloakConfig.setRoleMapping(this.keycloakConfig.getRoleMapping());
        } else {
            roleMappingUnescaped = false;
        }
        this.keycloakConfig = newKeycloakConfig;
    }
    
    @Override
    public KeycloakConfig getKeycloakConfig() {
        // Unescapes the stored role mapping in place once per newly stored mapping.
        if (!roleMappingUnescaped) {
            Optional.ofNullable(keycloakConfig.getRoleMapping()).ifPresent(value -> keycloakConfig.setRoleMapping(EscapeTool.getInstance().unescape(value)));
            roleMappingUnescaped = true;
        }
        return keycloakConfig;
    }
}
