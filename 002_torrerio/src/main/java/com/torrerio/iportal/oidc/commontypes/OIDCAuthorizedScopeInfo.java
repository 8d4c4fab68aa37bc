/*
 * Holds one grant as a client id, a user name and a scope string, filled by the three-argument
 * constructor or field by field.
 */
package com.torrerio.iportal.oidc.commontypes;

// 用户授权给客户端的范围
public class OIDCAuthorizedScopeInfo {
    public String clientId;
    public String username;
    public String scope;

    public OIDCAuthorizedScopeInfo() {
    }

    public OIDCAuthorizedScopeInfo(String clientId, String username, String scope) {
        this.clientId = clientId;
        this.username = username;
        this.scope = scope;
    }
}
