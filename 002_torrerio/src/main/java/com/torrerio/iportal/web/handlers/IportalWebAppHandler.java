/*
 * Guards the portal's built-in web apps by mapping the ending of each request URI to a
 * PortalAppType. When IportalPermissionUtils reports that app type as not editable, the request is
 * forwarded to a JAX-RS servlet that init configured with the permission-denied application.
 * Requests whose URI matches no listed path, or whose app is editable, leave handle without being
 * forwarded. handle therefore depends on init having created jaxrsServlet first.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * iPortal应用处理类
 *
 */
public class IportalWebAppHandler extends AbstractHandler {


	/**
	 * Created once in init and reused for every denied request; forwarding to it is what produces
	 * the permission-denied response.
	 */
	private JaxrsServletForJersey jaxrsServlet;

	private static final String UNAUTHORISE_RESULT_ATTRIBUTE = "iportal_unauthorise_result";
	private static final String VIEWER_PATH = "/apps/viewer";
	private static final String INSIGHTS_PATH = "/apps/insights";
	private static final String MAPSTYLER_PATH = "/apps/mapstyler/index.html";
	private static final String EARTH_PATH = "/apps/earth";
	private static final String SCENE_VIEWER_PATH = "/apps/sceneviewer";
	private static final String MAP_DASHBOARD_PATH = "/apps/mapdashboard";
	private static final String BUILDER_PATH = "/apps/builder";
	private static final String GPA_MODEL_BUILDER_PATH = "/apps/gpamodelbuilder";

	@Override
	public void init(FilterConfig filterConfig) {
		super.init(filterConfig);

		jaxrsServlet = new JaxrsServletForJersey();
		try {
			// A ServletException here is only logged, so the servlet is still kept and used by
			// handle even if its initialization failed.
			jaxrsServlet.init(super.getServletConfig(filterConfig));
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e);
		}
		// The application class is set after init, so it governs dispatch rather than startup.
		jaxrsServlet.setJaxrsApplicationClass(com.torrerio.server.host.webapp.handlers.SecurityHandler.PermissionDeniedApplication.class);
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PortalAppType type = null;
		String requestURI = request.getRequestURI();

		// Checks are suffix matches, so any context path or prefix before the app path is
		// accepted, but a trailing slash such as "/apps/viewer/" matches nothing and passes
		// unchecked.
		if (StringUtils.endsWith(requestURI, VIEWER_PATH)) {
			type = PortalAppType.DATAVIZ;
		} else if (StringUtils.endsWith(requestURI, INSIGHTS_PATH)) {
			type = PortalAppType.DATAINSIGHTS;
		} else if (StringUtils.endsWith(requestURI, MAPSTYLER_PATH) && request.getParameter("mapId") == null) {
			type = PortalAppType.MAPSTYLER;
		} else if (StringUtils.endsWith(requestURI, EARTH_PATH)) {
			type = PortalAppType.EARTH;
		} else if (StringUtils.endsWith(requestURI, SCENE_VIEWER_PATH)) {
			// The scene viewer is deliberately treated as the same EARTH app type, so one
			// permission covers both paths.
			type = PortalAppType.EARTH;
		} else if (StringUtils.endsWith(requestURI, MAP_DASHBOARD_PATH)) {
			type = PortalAppType.MAPDASHBOARD;
		} else if (StringUtils.endsWith(requestURI, BUILDER_PATH)) {
			type = PortalAppType.APPBUILDER;
		} else if (StringUtils.endsWith(requestURI, GPA_MODEL_BUILDER_PATH)) {
			type = PortalAppType.GPA_MODEL_BUILDER;
		}

		// Short-circuit order means the permission check runs only for recognised app paths.
		if (type != null && !IportalPermissionUtils.isWebAppEditable(type)) {
			// Under the Servlet API, setting an attribute to null is the same as removing it, so
			// any earlier unauthorised result is cleared before forwarding.
			request.setAttribute(UNAUTHORISE_RESULT_ATTRIBUTE, null);
			WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("//", jaxrsServlet);
			dispatcher.forward(request, response);
		}
	}


}
