/*
 * Token endpoint parameters for token exchange: the subject token, its type and the target
 * audience, plus the shared fields.
 */
package com.torrerio.iportal.oidc.commontypes;

public class TokenExchangeParams extends TokenEndpointCommonParams {
    public String subjectToken;
    public String subjectTokenType;
    public String audience;

    public TokenExchangeParams(){
        super();
        this.grantType = Constant.GRANT_TYPES_TOKEN_EXCHANGE;
    }

    public TokenExchangeParams(TokenEndpointAllInOneParams allInOneParams){
        super(allInOneParams);
        // Reset after the super call, so grantType is always the token-exchange URN whatever
        // grant_type the request carried.
        this.grantType = Constant.GRANT_TYPES_TOKEN_EXCHANGE;
        this.subjectToken = allInOneParams.subject_token;
        this.subjectTokenType = allInOneParams.subject_token_type;
        this.audience = allInOneParams.audience;
    }
}
