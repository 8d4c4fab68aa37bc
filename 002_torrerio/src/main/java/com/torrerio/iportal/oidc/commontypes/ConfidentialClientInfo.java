/*
 * A client that authenticates at the token endpoint with a secret; it extends ClientInfo with
 * clientSecret and changes the public-client defaults.
 */
package com.torrerio.iportal.oidc.commontypes;

public class ConfidentialClientInfo extends ClientInfo {
    private static final long serialVersionUID = 5140801701573158486L;

    public String clientSecret; //客户端密钥

    /**
     * Replaces the inherited public defaults so a new instance is confidential and authenticates
     * with Basic HTTP authentication.
     */
    public ConfidentialClientInfo() {
        super();
        this.publicClient = false;
        this.tokenEndpointAuthMethod = TokenEndpointAuthMethod.CLIENT_SECRET_BASIC; //默认认证方式
    }

    public ConfidentialClientInfo(ConfidentialClientInfo clientInfo){
        super(clientInfo);
        this.clientSecret = clientInfo.clientSecret;
    }

    /*由普通客户端信息构造，不携带客户端密钥*/
    public ConfidentialClientInfo(ClientInfo clientInfo){
        // The super call keeps publicClient and tokenEndpointAuthMethod as they are in the source,
        // so a public source stays public here.
        super(clientInfo);
        this.clientSecret = null;
    }
}
