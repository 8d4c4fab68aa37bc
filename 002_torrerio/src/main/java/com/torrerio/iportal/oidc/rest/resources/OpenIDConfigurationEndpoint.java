/*
 * Builds the OpenID Connect discovery document anew on each request. The issuer comes from the
 * request's scheme, Host header and context path, and each endpoint URL is the issuer plus a fixed
 * suffix. The supported-value lists are taken from Constant.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.Constant;
import com.torrerio.iportal.oidc.commontypes.OpenIDConfiguration;
import com.torrerio.iportal.oidc.rest.JaxrsResource;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@JaxrsResource
public class OpenIDConfigurationEndpoint {

    @GET
    @Path("/openid-configuration")
    public OpenIDConfiguration getOpenIDConfiguration(@Context HttpServletRequest httpServletRequest) {
        OpenIDConfiguration configuration = new OpenIDConfiguration();
        String address = httpServletRequest.getScheme() + "://" + httpServletRequest.getHeader("Host") + httpServletRequest.getContextPath();
        configuration.issuer = address + "/auth";

        // These suffixes match the locator paths: /protocol/openid-connect in IPortalOIDCResource,
        // then /auth, /token, /certs, /userinfo, /revoke and /introspect in
        // OpenIDProtocolEndpoint.
        configuration.authorization_endpoint = configuration.issuer + "/protocol" + "/openid-connect" + "/auth";
        configuration.token_endpoint = configuration.issuer + "/protocol" + "/openid-connect" + "/token";
        configuration.jwks_uri = configuration.issuer + "/protocol" + "/openid-connect" + "/certs";
        configuration.userinfo_endpoint = configuration.issuer + "/protocol" + "/openid-connect" + "/userinfo";
        configuration.token_revocation_endpoint = configuration.issuer + "/protocol" + "/openid-connect" + "/revoke";
        configuration.introspection_endpoint = configuration.issuer + "/protocol" + "/openid-connect" + "/introspect";

        configuration.grant_types_supported = Constant.GRANT_TYPES_SUPPORTED;
        configuration.response_types_supported = Constant.RESPONSE_TYPES_SUPPORTED;
        configuration.claims_supported = Constant.CLAIMS_SUPPORTED;
        configuration.claim_types_supported = Constant.CLAIM_TYPES_SUPPORTED;
        configuration.scopes_supported = Constant.SCOPES_SUPPORTED;
        configuration.code_challenge_methods_supported = Constant.CODE_CHALLENGE_METHODS_SUPPORTED;

        return configuration;
    }
}
