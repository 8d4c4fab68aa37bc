/*
 * Routes /tree-resource-catalog/{type} to a tree resource. The file-system type is the only one
 * supported, and its requests pass on to the injected personal share directory resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@Produces("application/json")
@Path("/tree-resource-catalog")
public class IportalTreeResourceCatalogResource {

    protected static TypedResourceManager<IPortalResource> resource = new TypedResourceManager<>(IPortalResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(IportalTreeResourceCatalogResource.class, resource);

    @Autowired
    protected PersonalShareDirTreeResource personalShareDirTreeResource;

    public static final String FILE_SYSTEM = "file-system";

    /**
     * This is a sub-resource locator: JAX-RS matches the rest of the path against the object it
     * returns.
     */
    @Path("/{treeResourceType}")
    public PersonalShareDirTreeResource treeResourceCatalog(@PathParam("treeResourceType") String treeResourceType) {
        // Matching ignores case, so "File-System" also selects it; any other value, null included,
        // ends in a 400.
        if (FILE_SYSTEM.equalsIgnoreCase(treeResourceType)) {
            return personalShareDirTreeResource;
        }
        throw new HttpException(400, "Unsupported treeResourceType");
    }
}
