/*
 * Implements token revocation. The client id and secret are parsed from the request and checked
 * first. The token is then decoded against the request's issuer, and its sid claim names the
 * session to end. The session is ended only when the authorization component finds a grant with
 * that sid belonging to the calling client. Once client authentication and decoding succeed, the
 * response is 200 whether or not anything was revoked.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.TokenParams;
import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.components.IOIDCAuthorizationComponent;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.iportal.oidc.util.Tool;
import com.torrerio.services.rest.HttpException;

import java.util.AbstractMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jose4j.jwt.JwtClaims;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 实现协议规范中的 Token Revocation Endpoint，用于撤销令牌
 *
 */
@JaxrsResource
public class TokenRevocationEndpoint {

    /**
     * Looks up grants by sid and client, and ends sessions.
     */
    @Autowired
    protected IOIDCAuthorizationComponent oidcAuthorizationComponent;

    @Autowired
    protected IOIDCConfigComponent oidcConfigComponent;

    @Autowired
    protected IJwksComponent jwksComponent;

    /***
     * 撤销令牌的方法。
     *
     * @param servletRequest 当前 HTTP 请求
     * @param tokenParams 请求参数，包含 Token
     * @return 返回状态码 200。
     * 注意：如果令牌对应的授权不属于当前客户端，则不做任何撤销操作。
     */
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    @POST
    public Response revocationToken(
            @Context HttpServletRequest servletRequest,
            TokenParams tokenParams) {

        AbstractMap.SimpleEntry<String, String> idAndSecret = Tool.parseClientIDAndSecret(servletRequest);
        String clientSecret = idAndSecret.getValue();
        String clientID = idAndSecret.getKey();

        // Credentials come from Tool.parseClientIDAndSecret, not from TokenParams.
        ClientInfo clientInfo = oidcConfigComponent.getClientInfo(clientID);
        // Unlike TokenEndpoint.checkClient, this does not refuse implicit-flow clients.
        if (!Tool.checkClient(clientInfo, clientSecret)) {
            throw new HttpException(400, "invalid_client");
        }
        String iss = Tool.getIss(servletRequest);
        JwtClaims refreshTokenClaims = jwksComponent.decodeJwt(tokenParams.token, iss);
        String sid = refreshTokenClaims.getClaimValueAsString("sid");
        // The grant must match both the sid and the caller's client id. A client presenting
        // another client's token gets 200 with nothing ended.
        if (oidcAuthorizationComponent.getAuthorizationGrant(sid, clientID) != null) {
            oidcAuthorizationComponent.endSession(sid);
        }
        return Response.status(Response.Status.OK).build();
    }
}
