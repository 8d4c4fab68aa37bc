/*
 * Handles GET on the root path: a request whose URL contains "/web" gets a 404 through the servlet
 * response, and any other request is redirected to the relative path web-ui/home. Both branches
 * write the response directly and return null, so no entity is produced.
 */
package com.torrerio.iportal.web.rest.resources.impl.pages;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

@Path("/")
public class IportalPagesRootResource {
    public IportalPagesRootResource() {
    }

    @GET
    public Object iportalIndex(@Context HttpServletRequest request, @Context HttpServletResponse response)
            throws IOException {
        String resourceURL = this.getResourceURL(request);
        if (resourceURL != null && resourceURL.contains("/web")) {
            response.sendError(Status.CLIENT_ERROR_NOT_FOUND.getCode());
            return null;
        }
        response.sendRedirect("./" + "web-ui" + '/' + "home");
        return null;
    }

    /**
     * Returns the full request URL with a trailing '/' added if missing, or null when there is no
     * request; a null URL never matches the "/web" check and so falls through to the redirect.
     */
    protected String getResourceURL(HttpServletRequest request) {
        String url = null;
        if (request != null) {
            url = request.getRequestURL().toString();
            if (!url.endsWith("/")) {
                url += '/';
            }
        }
        return url;
    }
}
