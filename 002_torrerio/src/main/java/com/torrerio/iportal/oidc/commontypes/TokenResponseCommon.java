/*
 * Base holder of the token fields shared by TokenResponse and TokenExchangeResponse, whose
 * constructors fill them through the five-argument constructor here.
 */
package com.torrerio.iportal.oidc.commontypes;

// token 端点响应（OAuth 2.0）
public class TokenResponseCommon {
    public String access_token;
    public String token_type;
    /**
     * expires_in is a primitive int, so when it is never set it reads 0 rather than null.
     */
    public int expires_in;
    public String refresh_token;
    public String scope;

    public TokenResponseCommon() {
    }

    public TokenResponseCommon(String access_token, String token_type, int expires_in, String refresh_token,
            String scope) {
        this.access_token = access_token;
        this.token_type = token_type;
        this.expires_in = expires_in;
        this.refresh_token = refresh_token;
        this.scope = scope;
    }
}
