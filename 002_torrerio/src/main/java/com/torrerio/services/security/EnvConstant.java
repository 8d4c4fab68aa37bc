/*
 * Public string constants, each equal to its own name, labelled for Keycloak settings: enable
 * flag, base URI, realm, client id, secret and role mapping.
 */
package com.torrerio.services.security;

public class EnvConstant {
  public static final String ISP_KEYCLOAK_CONFIG_ENABLE = "ISP_KEYCLOAK_CONFIG_ENABLE";
  public static final String ISP_KEYCLOAK_CONFIG_BASE_URI = "ISP_KEYCLOAK_CONFIG_BASE_URI";
  public static final String ISP_KEYCLOAK_CONFIG_REALM = "ISP_KEYCLOAK_CONFIG_REALM";
  public static final String ISP_KEYCLOAK_CONFIG_CLIENT_ID = "ISP_KEYCLOAK_CONFIG_CLIENT_ID";
  public static final String ISP_KEYCLOAK_CONFIG_SECRET = "ISP_KEYCLOAK_CONFIG_SECRET";
  public static final String ISP_KEYCLOAK_CONFIG_ROLE_MAPPING = "ISP_KEYCLOAK_CONFIG_ROLE_MAPPING";
}
