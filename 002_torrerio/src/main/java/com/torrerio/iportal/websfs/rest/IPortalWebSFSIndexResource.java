/*
 * Root JAX-RS resource at /websfs, whose sub-resource locator at / passes requests on to the
 * WebSFS resource object.
 */
package com.torrerio.iportal.websfs.rest;

import com.torrerio.iportal.websfs.rest.resources.impl.IportalWebSFSResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

  @Path("/websfs")
  public class IPortalWebSFSIndexResource {
    @Autowired
    protected IportalWebSFSResource iportalWebSFSResource;

    public IPortalWebSFSIndexResource() {
      // Assigned here so the locator returns an object even if nothing autowires the field; any
      // injection replaces it.
      iportalWebSFSResource = new IportalWebSFSResource();
    }

    @Path("/")
    public IportalWebSFSResource getIportalWebSFSResource() {
      return iportalWebSFSResource;
    }
  }
