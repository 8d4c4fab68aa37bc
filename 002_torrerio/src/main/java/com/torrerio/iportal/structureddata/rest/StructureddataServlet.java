/*
 * Servlet that wraps a Jersey ServletContainer built from the given ResourceConfig. init must be
 * called before use: it sets up the base servlet first and then the container with the same
 * ServletConfig. getServletContainer returns that container to subclasses and same-package code.
 */
package com.torrerio.iportal.structureddata.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class StructureddataServlet extends JaxrsServletForJersey {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 202009031051L;
    private final ServletContainer servletContainer;

    @SuppressWarnings("rawtypes")
    public StructureddataServlet(final ResourceConfig resourceConfig) {
        servletContainer = new ServletContainer(resourceConfig);
    }

    protected ServletContainer getServletContainer() {
        return servletContainer;
    }

    @Override
    public void init(ServletConfig sConfig) throws ServletException {
        super.init(sConfig);
        servletContainer.init(sConfig);
    }
}
