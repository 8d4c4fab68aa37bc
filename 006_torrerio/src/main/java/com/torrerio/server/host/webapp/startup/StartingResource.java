/*
 * Sub-resource under "start" that serves bundled static files, the log lines collected so far as
 * JSON, and the logo bytes, all through the shared StartingComponent.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;

@Path("/")
public class StartingResource extends GetHtmlResource {
    private StartingComponent component;

    public StartingResource(StartingComponent startingComponent) {
        super(startingComponent);
        this.component = startingComponent;
    }

    @Path("static/{path:.+}")
    @GET
    public Response getStatic(@PathParam("path") String path) {
        // Normalizing with Unix separators resolves "." and ".."; a path that climbs above its
        // start, such as "../x.js", gives null and a 404, while "js/../app.js" becomes "app.js".
        String normalized = FilenameUtils.normalize(path, true);
        if (normalized == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        String extension = FilenameUtils.getExtension(path);
        // Only .js gets an explicit type, text/javascript; other extensions leave the type null
        // for the runtime to decide.
        Map<String, MediaType> mediaType = Maps.newHashMap();
        mediaType.put("js", new MediaType("text", "javascript"));
        return Response.ok(Thread.currentThread().getContextClassLoader().
                getResourceAsStream("staticFiles/" + normalized)).type(mediaType.get(extension)).build();
    }

    @Path("log")
    @GET
    @Produces({MediaType.APPLICATION_JSON, "text/json"})
    public Response getLog(@QueryParam("offset") int offset) {
        // A missing offset parameter binds as 0, returning every retained line.
        return Response.ok(component.getLogInfos(offset), MediaType.APPLICATION_JSON_TYPE).build();
    }

    @Path("logo")
    @GET
    public Response getLogo() throws IOException {
        return Response.ok(component.getLogo()).build();
    }

}
