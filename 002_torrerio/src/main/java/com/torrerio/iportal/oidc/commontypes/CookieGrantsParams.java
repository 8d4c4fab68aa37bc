/*
 * Token endpoint parameters for the cookie grant, with grantType preset.
 */
package com.torrerio.iportal.oidc.commontypes;

public class CookieGrantsParams extends TokenEndpointCommonParams{
    public CookieGrantsParams(){
        super();
        this.grantType = Constant.GRANT_TYPES_COOKIE;
    }
}
