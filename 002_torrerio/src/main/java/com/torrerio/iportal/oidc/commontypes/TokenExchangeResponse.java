/*
 * Adds the issued token type to the shared token fields; the six-argument constructor hands the
 * first five unchanged to TokenResponseCommon and keeps only issued_token_type itself.
 */
package com.torrerio.iportal.oidc.commontypes;

// token 交换响应（RFC 8693）
public class TokenExchangeResponse extends TokenResponseCommon {
    public String issued_token_type;

    public TokenExchangeResponse() {
    }

    public TokenExchangeResponse(String access_token, String token_type, int expires_in, String refresh_token,
            String scope, String issued_token_type) {
        super(access_token, token_type, expires_in, refresh_token, scope);
        this.issued_token_type = issued_token_type;
    }
}
