/*
 * Token endpoint parameters for the refresh_token grant, adding the refresh token to the shared
 * fields.
 */
package com.torrerio.iportal.oidc.commontypes;

public class TokenRefreshParams extends TokenEndpointCommonParams {
    public String refreshToken;

    public TokenRefreshParams(){
        super();
        this.grantType = Constant.GRANT_TYPES_REFRESH_TOKEN;
    }

    public TokenRefreshParams(TokenEndpointAllInOneParams allInOneParams){
        super(allInOneParams);
        // Set after super so grantType is always refresh_token, even if the request said
        // otherwise.
        this.grantType = Constant.GRANT_TYPES_REFRESH_TOKEN;
        this.refreshToken = allInOneParams.refresh_token;
    }
}
