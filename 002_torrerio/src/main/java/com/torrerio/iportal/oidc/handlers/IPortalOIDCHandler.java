/*
 * Sends every request whose path starts with /auth/ to an OIDC servlet and leaves all other
 * requests untouched. init builds the OIDC application context, takes its webResourceConfig bean
 * to construct the servlet, then initializes the servlet with this filter's configuration. destroy
 * releases the servlet first and the context after it. The servlet and context are the handler's
 * shared state, created once in init and used by every handle call.
 */
package com.torrerio.iportal.oidc.handlers;

import com.torrerio.iportal.oidc.rest.IPortalOIDCApplication;
import com.torrerio.iportal.oidc.rest.IPortalOIDCServlet;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * The portal's OpenID Connect provider: paths below /auth go to the OIDC servlet, whose application context
 * is built over the portal's database context, so this handler comes after IportalWebHandler.
 */
public class IPortalOIDCHandler extends AbstractHandler {
    IPortalOIDCServlet servlet;
    AbstractApplicationContext appContext;

    @Override
    public void init(FilterConfig filterConfig) {
        try {
            appContext = IPortalOIDCApplication.createApplicationContext();
            servlet = new IPortalOIDCServlet(appContext.getBean("webResourceConfig", ResourceConfig.class));
            // A ServletException from the servlet's init is only logged, so the handler stays
            // registered and keeps forwarding to that servlet.
            servlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.warn("init oidc servlet exception.", e);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The trailing slash is part of the test, so a bare /auth path is not taken.
        if (getPathInfo(request).startsWith("/auth/")) {
            new WebAppRequestDispatcher("/", servlet).forward(request, response);
            // Only forwarded requests are marked finished; other paths go on unmarked.
            setHandleFinished(request);
        }
    }

    @Override
    public void destroy() {
        // The null checks cover an init that failed before either field was assigned.
        if (servlet != null) {
            servlet.destroy();
        }
        if (appContext != null) {
            appContext.close();
        }
        // The base class is released last, after the servlet and context it was serving.
        super.destroy();
    }
}
