/*
 * Parameters shared by every token endpoint grant, in camelCase; each grant subclass adds its own
 * fields and fixes grantType.
 */
package com.torrerio.iportal.oidc.commontypes;

public class TokenEndpointCommonParams {
    public String grantType;
    public String clientId;
    public String clientSecret;
    public String scope;
    public String authorizationDetails; //细粒度授权信息-Json字符串格式

    public TokenEndpointCommonParams(){}

    /**
     * Copies the five shared fields. Each subclass then overwrites grantType with its own fixed
     * value, so the incoming grant_type does not survive in a subclass.
     */
    public TokenEndpointCommonParams(TokenEndpointAllInOneParams allInOneParams){
        this.grantType = allInOneParams.grant_type;
        this.clientId = allInOneParams.client_id;
        this.clientSecret = allInOneParams.client_secret;
        this.scope = allInOneParams.scope;
        this.authorizationDetails = allInOneParams.authorization_details;
    }
}
