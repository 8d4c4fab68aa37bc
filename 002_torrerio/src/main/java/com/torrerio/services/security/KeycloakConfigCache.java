/*
 * Static holder for one shared KeycloakConfig; it is null until set, and each call to
 * setKeycloakConfig replaces the previous value.
 */
package com.torrerio.services.security;

public class KeycloakConfigCache {
    private static KeycloakConfig keycloakConfig;

    public static KeycloakConfig getKeycloakConfig() {
        return keycloakConfig;
    }

    public static void setKeycloakConfig(KeycloakConfig keycfg) {
        keycloakConfig = keycfg;
    }
}
