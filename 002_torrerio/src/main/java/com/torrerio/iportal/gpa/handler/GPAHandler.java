/*
 * Hosts the GPA REST service inside the web-app handler chain. init builds a Spring context
 * through IportalGPAApplication. It takes the context's "webResourceConfig" ResourceConfig to
 * construct an IportalGPAServlet, then initializes that servlet with the filter's servlet config.
 * handle forwards matching requests to that servlet, and destroy shuts the servlet down before
 * closing the context.
 */
package com.torrerio.iportal.gpa.handler;

import com.torrerio.iportal.gpa.rest.IportalGPAApplication;
import com.torrerio.iportal.gpa.rest.IportalGPAServlet;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;

public class GPAHandler extends AbstractHandler {
    IportalGPAServlet servlet;

    AbstractApplicationContext appContext;

    @Override
    public void init(FilterConfig filterConfig)  {
        try {
            appContext = IportalGPAApplication.createApplicationContext();

            servlet = new IportalGPAServlet(appContext.getBean("webResourceConfig", ResourceConfig.class));
            servlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.warn("init gpa service servlet exception.", e);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String contextPath = getPathInfo(request);
        // Only paths under /gpa/ are taken; other requests fall through untouched, and the request
        // is marked finished only after a forward.
        if (contextPath.startsWith("/gpa/")) {
            new WebAppRequestDispatcher("/", servlet).forward(request, response);
            setHandleFinished(request);
        }
    }

    @Override
    public void destroy() {
        // Both fields stay null if init stopped before assigning them, hence the guards.
        if (servlet != null) {
            servlet.destroy();
        }
        if (appContext != null) {
            appContext.close();
        }
        super.destroy();
    }
}
