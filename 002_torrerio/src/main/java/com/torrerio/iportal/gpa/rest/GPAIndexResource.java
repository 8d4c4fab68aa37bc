/*
 * Root JAX-RS resource at /gpa that only delegates through sub-resource locators: /gpa/restjsr
 * goes to IServerGPAResource and the rest of /gpa goes to IPortalGPAResource.
 */
package com.torrerio.iportal.gpa.rest;

import com.torrerio.iportal.gpa.rest.resources.IPortalGPAResource;
import com.torrerio.iportal.gpa.rest.resources.IServerGPAResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/gpa")
public class GPAIndexResource {
    /**
     * The default instance remains only if Spring does not wire this object.
     */
    @Autowired
    IServerGPAResource iServerGpaResource = new IServerGPAResource();

    @Autowired
    IPortalGPAResource iPortalGPAResource = new IPortalGPAResource();


    @Path("/restjsr")
    public IServerGPAResource getIServerGPAResource(){
        return iServerGpaResource;
    }

    @Path("/")
    public IPortalGPAResource getIPortalGPAResource(){
        return iPortalGPAResource;
    }
}
