/*
 * Routes the portal resources URL space to sub-resource objects for dependency listing, export,
 * import and status checks. Each method has a @Path but no HTTP method, so JAX-RS treats it as a
 * sub-resource locator and hands the rest of the request to the object it returns.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalResourcesResource extends IportalJaxrsResourceBase {

    /**
     * Each field starts as a plain instance, and Spring's field injection overwrites it when this
     * object is created as a Spring bean.
     */
    @Autowired
    private IportalResourceDependenciesResource resourceDependenciesResource = new IportalResourceDependenciesResource();

    @Autowired
    private ExportResourceItemResource exportResourceItemResource = new ExportResourceItemResource();

    @Autowired
    private ImportResourceItemResource importResourceItemResource = new ImportResourceItemResource();

    @Autowired
    private ResourceCheckStatusResource resourceCheckStatusResource = new ResourceCheckStatusResource();

    @Path("/{resourceType}/{resourceId}/dependencies")
    public IportalResourceDependenciesResource getResourceDependenciesResource() {
        return resourceDependenciesResource;
    }

    @Path("/export_v1")
    public ExportResourceItemResource getExportResourceItemResource() {
        return exportResourceItemResource;
    }

    @Path("/import_v1")
    public ImportResourceItemResource getImportResourceItemResource() {
        return importResourceItemResource;
    }

    @Path("/checkstatus")
    public ResourceCheckStatusResource getResourceCheckStatusResource() {
        return resourceCheckStatusResource;
    }

}
