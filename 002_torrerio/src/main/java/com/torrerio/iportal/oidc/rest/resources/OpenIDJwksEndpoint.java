/*
 * Publishes the JSON Web Key Set from IJwksComponent as JSON, serialized at jose4j's PUBLIC_ONLY
 * output level so private key parts are left out. It is reached through /certs in
 * OpenIDProtocolEndpoint.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;

import javax.ws.rs.GET;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jose4j.jwk.JsonWebKey;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class OpenIDJwksEndpoint {
    @Autowired
    IJwksComponent jwksComponent;

    @GET
    public Response getJwksJson() {
        return Response.ok(jwksComponent.getJwks().toJson(JsonWebKey.OutputControlLevel.PUBLIC_ONLY),MediaType.APPLICATION_JSON_TYPE).build();
    }
}
