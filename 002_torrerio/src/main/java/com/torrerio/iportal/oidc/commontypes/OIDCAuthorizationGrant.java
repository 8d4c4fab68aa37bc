/*
 * Records one authorization granted to a client for a user. It extends the authorized scope info
 * with a record id, a session id, the JWT id of the refresh token issued with it, and that token's
 * expiry and creation times.
 */
package com.torrerio.iportal.oidc.commontypes;

public class OIDCAuthorizationGrant extends OIDCAuthorizedScopeInfo{
    public int id;
    public String sid;

    public String refreshTokenJWTId;
    public long refreshTokenExpirationTime;
    public long createTime;

    public OIDCAuthorizationGrant(){
        super();
    }

    /**
     * Copies only clientId, username and scope from the scope info; id stays 0 until set
     * elsewhere.
     */
    public OIDCAuthorizationGrant(OIDCAuthorizedScopeInfo authorizedScopeInfo, String sid,
                                  String refreshTokenJWTId, long refreshTokenExpirationTime,
                                  long createTime){
        this.clientId = authorizedScopeInfo.clientId;
        this.username = authorizedScopeInfo.username;
        this.scope= authorizedScopeInfo.scope;
        this.sid = sid;
        this.refreshTokenJWTId = refreshTokenJWTId;
        this.refreshTokenExpirationTime = refreshTokenExpirationTime;
        this.createTime = createTime;
    }
}
