/*
 * Routes the /protocol/openid-connect paths to six endpoint sub-resources: /certs, /auth, /token,
 * /userinfo, /revoke and /introspect. Each method is a JAX-RS sub-resource locator with no HTTP
 * method annotation, so it only returns the held object, and that object's own annotated methods
 * handle the request.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.rest.JaxrsResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class OpenIDProtocolEndpoint {
    @Autowired
    OpenIDJwksEndpoint openIDJwksEndpoint = new OpenIDJwksEndpoint();

    @Autowired
    AuthorizationEndpoint authorizationEndpoint = new AuthorizationEndpoint();

    @Autowired
    TokenEndpoint tokenEndpoint = new TokenEndpoint();

    @Autowired
    UserInfoEndpoint userInfoEndpoint = new UserInfoEndpoint();

    @Autowired
    TokenRevocationEndpoint tokenRevocationEndpoint = new TokenRevocationEndpoint();

    @Autowired
    IntrospectionEndpoint introspectionEndpoint = new IntrospectionEndpoint();

    @Path("/certs")
    public OpenIDJwksEndpoint getOpenIDJwksEndpoint() {
        return this.openIDJwksEndpoint;
    }

    @Path("/auth")
    public AuthorizationEndpoint getAuthorizationEndpoint() {
        return this.authorizationEndpoint;
    }

    @Path("/token")
    public TokenEndpoint getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    @Path("/userinfo")
    public UserInfoEndpoint getUserInfoEndpoint() {
        return this.userInfoEndpoint;
    }

    @Path("/revoke")
    public TokenRevocationEndpoint getTokenRevocationEndpoint() {
        return this.tokenRevocationEndpoint;
    }

    @Path("/introspect")
    public IntrospectionEndpoint getIntrospectionEndpoint() {
        return this.introspectionEndpoint;
    }

}
