/*
 * Serves the site root by forwarding requests whose path is "/", or the context path plus "/", to
 * a Jersey index servlet, then marks the request as handled. All other paths pass through
 * untouched. init creates and initializes that servlet once from the filter config.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.IndexJaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class IServerIndexHandler extends AbstractHandler {
	private IndexJaxrsServletForJersey indexServlet;

	private static ResourceManager resources = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(IServerIndexHandler.class, resources);

	@Override
	public void init(FilterConfig filterConfig) {
		// Repeated init calls keep the first servlet instance.
		if (indexServlet != null) {
			return;
		}
		indexServlet = new IndexJaxrsServletForJersey();
		try {
			// If initialization throws, the error is logged as a warning and the servlet is still
			// kept for forwarding.
			indexServlet.init(getServletConfig(filterConfig));
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String requestURI = getPathInfo(request);
		// Example: with context path /app, both "/" and "/app/" match, but "/app" without the
		// trailing slash does not.
		if (requestURI.equalsIgnoreCase("/") || requestURI.equalsIgnoreCase(request.getContextPath() + "/")) {
			StringBuffer wrappedURIBuilder = new StringBuffer();
			wrappedURIBuilder.append("/");
			String wrappedURI = wrappedURIBuilder.toString();
			// Both matching forms are forwarded to the same target URI "/".
			new WebAppRequestDispatcher(wrappedURI, indexServlet).forward(request, response);
			super.setHandleFinished(request);
		}
	}

}
