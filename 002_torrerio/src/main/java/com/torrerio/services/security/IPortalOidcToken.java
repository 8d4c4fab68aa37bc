/*
 * An authentication token that carries an OIDC token response; its access token serves as both the
 * principal and the credentials.
 */
package com.torrerio.services.security;

import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import org.apache.shiro.authc.AuthenticationToken;

/**
 * Sign-in with the tokens an iPortal OIDC provider issued; handled by {@link IPortalOidcRealm}.
 */
public class IPortalOidcToken implements AuthenticationToken {
    private static final long serialVersionUID = 1L;
    private final TokenResponse token;

    public IPortalOidcToken(TokenResponse token) {
        this.token = token;
    }

    public TokenResponse getToken() {
        return token;
    }

    @Override
    public Object getPrincipal() {
        // A token built from null yields a null principal and null credentials instead of
        // throwing.
        return token == null ? null : token.access_token;
    }

    @Override
    public Object getCredentials() {
        return token == null ? null : token.access_token;
    }
}
