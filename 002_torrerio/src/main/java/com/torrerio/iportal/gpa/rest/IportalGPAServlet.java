/*
 * Servlet that runs a Jersey ServletContainer built from the given ResourceConfig and initializes
 * it together with the base JaxrsServletForJersey.
 */
package com.torrerio.iportal.gpa.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class IportalGPAServlet extends JaxrsServletForJersey {

    private static final long serialVersionUID = 6588881096737999603L;

    private final ServletContainer servletContainer;

    public IportalGPAServlet(ResourceConfig resourceConfig){
        this.servletContainer = new ServletContainer(resourceConfig);
    }

    protected ServletContainer getServletContainer() {
        return servletContainer;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Base initialization runs first, then the wrapped container receives the same config; the
        // container cannot serve requests before its own init.
        super.init(config);
        servletContainer.init(config);
    }
}
