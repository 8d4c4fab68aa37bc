/*
 * Answers token introspection. It first authenticates the calling client, then reads the sid claim
 * from the posted token. It reports the token as active only when a grant exists for that session
 * and client.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.IntrospectionResponse;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.oidc.commontypes.TokenParams;
import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.components.IOIDCAuthorizationComponent;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.iportal.oidc.util.Tool;
import com.torrerio.services.rest.HttpException;

import java.util.AbstractMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IntrospectionEndpoint {

    @Autowired
    protected IOIDCAuthorizationComponent oidcAuthorizationComponent;

    @Autowired
    protected IOIDCConfigComponent oidcConfigComponent;

    @Autowired
    protected IJwksComponent jwksComponent;

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public IntrospectionResponse introspectToken(@Context HttpServletRequest httpServletRequest, TokenParams params) {
        String iss = Tool.getIss(httpServletRequest);
        // The pair's key is used as the client id and its value as the secret.
        AbstractMap.SimpleEntry<String, String> pair = Tool.parseClientIDAndSecret(httpServletRequest);
        String clientId = pair.getKey();
        String clientSecret = pair.getValue();

        // Client authentication comes first, so an unknown client or a wrong secret gets 400
        // invalid_client before the token is decoded.
        if (!Tool.checkClient(oidcConfigComponent.getClientInfo(clientId), clientSecret)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "invalid_client");
        }
        String token = params.token;
        // The token is decoded against the issuer derived from this request, and only its sid
        // claim feeds the grant lookup.
        String sid = jwksComponent.decodeJwt(token, iss).getClaimValueAsString("sid");
        OIDCAuthorizationGrant authorizationGrant = oidcAuthorizationComponent.getAuthorizationGrant(sid, clientId);

        IntrospectionResponse response = new IntrospectionResponse();
        // A missing grant is not an error: the response comes back with active false.
        if (authorizationGrant == null) {
            response.active = false;
            return response;
        }
        // Although the grant was looked up by this clientId, its own clientId is compared again,
        // and a mismatch raises 400 invalid_client instead of reporting the token as inactive.
        if (!authorizationGrant.clientId.equals(clientId)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "invalid_client");
        }
        response.active = true;

        return response;
    }
}
