/*
 * Runs a Jersey application inside the JaxrsServletForJersey base by wrapping a ServletContainer
 * built from the given ResourceConfig. The container is not known to the servlet engine, so init
 * passes the same config on to it. Requests are wrapped so that header lookups read straight from
 * the underlying request.
 */
package com.torrerio.iportal.oidc.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class IPortalOIDCServlet extends JaxrsServletForJersey {

    private final ServletContainer servletContainer;

    public IPortalOIDCServlet(ResourceConfig resourceConfig) {
        this.servletContainer = new ServletContainer(resourceConfig);
    }

    @Override
    protected ServletContainer getServletContainer() {
        return servletContainer;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Without this call the wrapped container would never be initialised, because it is only
        // reachable through this servlet.
        servletContainer.init(config);
    }

    @Override
    protected RequestWrapper createRequestWrapper(final HttpServletRequest request) throws RequestNotCompleteException {

        // Both overrides go to the wrapped request, so any header handling in RequestWrapper
        // itself is not used for these lookups.
        return new RequestWrapper(request){
            @Override
            public String getHeader(String name) {
                return ((HttpServletRequest)getRequest()).getHeader(name);
            }

            @Override
            public Enumeration<String> getHeaders(String name) {
                return ((HttpServletRequest)getRequest()).getHeaders(name);
            }
        };

    }
}
