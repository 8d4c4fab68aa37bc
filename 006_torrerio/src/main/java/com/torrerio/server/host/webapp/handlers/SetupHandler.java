package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.host.webapp.SetupPageJaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetupHandler extends AbstractHandler {
    private JaxrsServletForJersey jaxrsServlet;
    private static final String setupPath = "/_setup";

    @VisibleForTesting
    void setJaxrsServlet(JaxrsServletForJersey jaxrsServlet) {
        this.jaxrsServlet = jaxrsServlet;
    }

    @VisibleForTesting
    JaxrsServletForJersey createJaxrsServlet() {
        return new JaxrsServletForJersey();
    }

    @Override
    public void init(FilterConfig filterConfig) {
        jaxrsServlet = createJaxrsServlet();
        try {
            jaxrsServlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            throw new IllegalStateException(e);
        }
        jaxrsServlet.setJaxrsApplicationClass(SetupPageJaxrsApplication.class);
        ServletConfig servletConfig;
        try {
            servletConfig = getServletConfig(filterConfig);
            jaxrsServlet.init(servletConfig);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
            return;
        }
    }

    @Override
    public void handle(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
        if (getPathInfo(request).startsWith(setupPath)) {
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(setupPath, jaxrsServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
        }
    }
}
