package com.torrerio.services.security.captcha.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Delegates to a Jersey ServletContainer built from the given ResourceConfig.
 */
public class CaptchaServiceServlet extends JaxrsServletForJersey {

    private static final long serialVersionUID = 5703047709095135702L;

    private final ServletContainer servletContainer;

    public CaptchaServiceServlet(ResourceConfig resourceConfig) {
        this.servletContainer = new ServletContainer(resourceConfig);
    }

    protected ServletContainer getServletContainer() {
        return servletContainer;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // The base servlet is initialised first, then the container with the same config. The
        // container cannot serve requests until this runs.
        super.init(config);
        servletContainer.init(config);
    }

}
