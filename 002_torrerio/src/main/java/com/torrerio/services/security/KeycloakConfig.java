/*
 * Mutable settings for the Keycloak client: realm, base URI, client credentials, role attribute
 * and mapping, nonce use, logout URL, clock skew and HTTP timeouts. JwtUtil builds the realm
 * issuer and the certs URL from baseUri and realm, and uses maxClockSkew as its allowed skew.
 * Whether Keycloak counts as enabled also depends on an environment check, not only on the stored
 * flag.
 */
package com.torrerio.services.security;

public class KeycloakConfig {

    /**
     * Passed by JwtUtil to setAllowedClockSkewInSeconds, so the default allows 30 seconds of skew.
     */
    private static final int DEFAULT_MAX_CLOCK_SKEW = 30;
    /**
     * The timeout defaults stay in place until their setters overwrite them.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 500;
    private static final int DEFAULT_READ_TIMEOUT = 5000;

    private boolean enable;
    private String roleAttribute;
    private String roleMapping;

    private String realm;
    private String baseUri;
    private String clientId;
    private String secret;
    private boolean useNonce;
    private int maxClockSkew = DEFAULT_MAX_CLOCK_SKEW;
    private String logoutUrl;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    /**
     * Returns true only when the flag is set and Pac4jEnvCheckUtil reports the Keycloak client
     * environment as available, so this getter can report false after setEnable(true).
     */
    public boolean isEnable() {
        return enable && Pac4jEnvCheckUtil.isKeycloakClientEnvAvailable();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getRoleAttribute() {
        return roleAttribute;
    }

    public void setRoleAttribute(String roleAttribute) {
        this.roleAttribute = roleAttribute;
    }

    public String getRoleMapping() {
        return roleMapping;
    }

    public void setRoleMapping(String roleMapping) {
        this.roleMapping = roleMapping;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getBaseUri() {
        return baseUri;
    }

    /**
     * JwtUtil appends "/realms/" and the realm directly, so a value ending in "/" yields
     * "//realms/" in the expected issuer and in the certs URL.
     */
    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean isUseNonce() {
        return useNonce;
    }

    public void setUseNonce(boolean useNonce) {
        this.useNonce = useNonce;
    }

    public int getMaxClockSkew() {
        return maxClockSkew;
    }

    public void setMaxClockSkew(int maxClockSkew) {
        this.maxClockSkew = maxClockSkew;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
