package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.utils.Utils;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.ext.servlet.ServletAdapter;

/**
 * Serves the management REST resources under /manager (the security administration, the service
 * manager and the file manager named in resource/rest/managerResources.xml) through a REST application rooted
 * at the context path plus /manager. It runs behind SecurityHandler, which logs the administrator
 * in for /manager requests.
 */
public class ManagerHandler extends AbstractHandler {
    private static final String MANAGER_PATH = "/manager";
    static final String RESOURCE_FILE = "resource/rest/managerResources.xml";
    private ServletAdapter servletAdapter;

    @Override
    public void init(FilterConfig filterConfig) {
        if (servletAdapter == null) {
            String rootPath = filterConfig.getServletContext().getContextPath() + MANAGER_PATH;
            servletAdapter = Utils.createServletAdapter(filterConfig.getServletContext(), rootPath, null,
                    RESOURCE_FILE, "");
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String pathInfo = getPathInfo(request);
        if (servletAdapter != null && pathInfo != null
                && (pathInfo.equals(MANAGER_PATH) || pathInfo.startsWith(MANAGER_PATH + "/"))) {
            new WebAppRequestDispatcher(MANAGER_PATH, (req, res) -> servletAdapter.service((HttpServletRequest) req,
                    (HttpServletResponse) res)).forward(request, response);
            setHandleFinished(request);
        }
    }
}
