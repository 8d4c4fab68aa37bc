/*
 * Maps /auth to a sub-resource locator, so every request under /auth is handed to the injected
 * IPortalOIDCResource.
 */
package com.torrerio.iportal.oidc.rest;

import com.torrerio.iportal.oidc.rest.resources.IPortalOIDCResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * iportal oidc 资源入口
 */
@Path("/auth")
public class IPortalOIDCIndexResource {
    @Autowired
    IPortalOIDCResource iPortalOIDCResource = new IPortalOIDCResource();

    @Path("/")
    public IPortalOIDCResource getiPortalOIDCResource(){
        return iPortalOIDCResource;
    }
}
