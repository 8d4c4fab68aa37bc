/*
 * Root JAX-RS resource: "start" routes to StartingResource, any other path to a GetHtmlResource
 * serving the startup page, while "/" uses the inherited page methods.
 */
package com.torrerio.server.host.webapp.startup;

import javax.ws.rs.Path;

@Path("/")
public class RootStartingResource extends GetHtmlResource {
    public RootStartingResource(StartingComponent startingComponent) {
        super(startingComponent);
    }

    @Path("start")
    public StartingResource getStatic() {
        return new StartingResource(getComponent());
    }

    @Path("{path:.+}")
    public GetHtmlResource getHtml() {
        return new GetHtmlResource(getComponent());
    }

}
