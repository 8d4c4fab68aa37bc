/*
 * Maps three path prefixes to sub-resource objects: /.well-known to discovery,
 * /protocol/openid-connect to the protocol endpoints, and /clients to the client endpoint, each
 * through a locator method that only returns the held object.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.rest.JaxrsResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IPortalOIDCResource {

    /**
     * When Spring injection runs, it replaces the object made by the initializer; without
     * injection, the locators return these directly created instances.
     */
    @Autowired
    OpenIDConfigurationEndpoint openIDConfigurationEndpoint = new OpenIDConfigurationEndpoint();
    @Autowired
    OpenIDProtocolEndpoint openIDProtocolEndpoint = new OpenIDProtocolEndpoint();
    @Autowired
    IPortalOIDCClientEndpoint iPortalOIDCClientEndpoint = new IPortalOIDCClientEndpoint();

    @Path("/.well-known")
    public OpenIDConfigurationEndpoint getOpenIDConfigurationEndpoint() {
        return this.openIDConfigurationEndpoint;
    }

    @Path("/protocol/openid-connect")
    public OpenIDProtocolEndpoint getOpenIDProtocolEndpoint() {
        return this.openIDProtocolEndpoint;
    }

    @Path("/clients")
    public IPortalOIDCClientEndpoint getIPortalOIDCClientEndpoint() {
        return this.iPortalOIDCClientEndpoint;
    }
}
