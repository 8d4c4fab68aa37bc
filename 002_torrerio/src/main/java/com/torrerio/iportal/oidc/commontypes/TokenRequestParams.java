/*
 * Token endpoint parameters for the authorization_code grant: the code and the redirect URI, plus
 * the shared fields.
 */
package com.torrerio.iportal.oidc.commontypes;

public class TokenRequestParams extends TokenEndpointCommonParams {
    public String code;
    public String redirectUri;

    public TokenRequestParams(){
        super();
        this.grantType = Constant.GRANT_TYPES_AUTHORIZATION_CODE;
    }

    public TokenRequestParams(TokenEndpointAllInOneParams allInOneParams){
        super(allInOneParams);
        // Set after super, fixing grantType to authorization_code whatever grant_type the flat
        // parameters held.
        this.grantType = Constant.GRANT_TYPES_AUTHORIZATION_CODE;
        this.code = allInOneParams.code;
        this.redirectUri = allInOneParams.redirect_uri;
    }
}
