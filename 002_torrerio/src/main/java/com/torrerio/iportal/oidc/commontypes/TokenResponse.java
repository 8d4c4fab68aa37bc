/*
 * Adds an id_token to the shared token fields; its five-argument constructor always passes a null
 * scope, so a response built with it carries no scope.
 */
package com.torrerio.iportal.oidc.commontypes;

// token 端点响应（OIDC，带 id_token）
public class TokenResponse extends TokenResponseCommon {
    public String id_token;

    public TokenResponse() {
    }

    public TokenResponse(String access_token, String token_type, int expires_in, String refresh_token,
            String id_token) {
        super(access_token, token_type, expires_in, refresh_token, null);
        this.id_token = id_token;
    }
}
