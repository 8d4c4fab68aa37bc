/*
 * Routes setup requests to two Jersey servlets. Paths under /_setup go to one running
 * SetupPageJaxrsApplication, and paths under /setup go to one running SetupCheckJaxrsApplication.
 * init creates both from the same servlet config and assigns the check servlet only after its init
 * succeeds. handle tests the /_setup prefix first.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.host.webapp.SetupCheckJaxrsApplication;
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
    private JaxrsServletForJersey checkServlet;
    private static final String setupPath = "/_setup";
    private static final String setupCheckPath = "/setup";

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
        // Both servlets come from this factory method, so a test can substitute them.
        jaxrsServlet = createJaxrsServlet();
        ServletConfig servletConfig;
        try {
            servletConfig = getServletConfig(filterConfig);
            jaxrsServlet.init(servletConfig);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
            return;
        }
        jaxrsServlet.setJaxrsApplicationClass(SetupPageJaxrsApplication.class);
        // If this init fails, checkServlet stays null and handle skips the /setup branch.
        JaxrsServletForJersey servlet = createJaxrsServlet();
        try {
            servlet.init(servletConfig);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
            return;
        }
        servlet.setJaxrsApplicationClass(SetupCheckJaxrsApplication.class);
        checkServlet = servlet;
    }

    @Override
    public void handle(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
        // Each matched request is forwarded with its prefix as the dispatch path and then flagged
        // as handled; other paths are left untouched.
        if (getPathInfo(request).startsWith(setupPath)) {
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(setupPath, jaxrsServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
        } else if (checkServlet != null && getPathInfo(request).startsWith(setupCheckPath)) {
            new WebAppRequestDispatcher(setupCheckPath, checkServlet).forward(request, response);
            setHandleFinished(request);
        }
    }
}
