/*
 * Rebuilds a forwarded request's address from three cookies: the cluster entry host, context path
 * and servlet path. isFromCluster tests that all three cookie names are present. wrapper then
 * builds the wrapper, whose constructor overwrites the requestURI, requestURL, requestWrapperURL,
 * scheme, contextPath and servletPath fields of RequestWrapperBase, so code reading them sees the
 * cluster entry point rather than this server.
 */
package com.torrerio.server.host.webapp.handlers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 集群转发来的请求的包装请求类：请求地址、上下文路径和 servletPath 换成集群入口处的值（由转发时带的 Cookie 给出）。
 */
public class ClusterRequestWrapper extends RequestWrapperBase {
	public static final String CLUSTER_HOST = "_clusterhost";
	public static final String CLUSTER_CONTEXT = "_clustercontext";
	public static final String CLUSTER_SERVLET_PATH = "_clusterservletpath";

	/**
	 * Filled once in the static block and only read afterwards. It holds exactly the three
	 * lower-case cookie names.
	 */
	private static final Set<String> clusterParameterNames = new HashSet<String>();

	static {
		clusterParameterNames.add(CLUSTER_HOST);
		clusterParameterNames.add(CLUSTER_CONTEXT);
		clusterParameterNames.add(CLUSTER_SERVLET_PATH);
	}

	private ClusterRequestWrapper(HttpServletRequest request, String localServletPath) {
		super(request);
		Map<String, String> cookies = getCookies(request);
		// Swaps the local context plus servlet path for the cluster's. Example: URI
		// /iserver/services/map with context /iserver and local servlet path /services, and
		// cookies /cluster and /svc, gives /cluster/svc/map. String.replace changes every
		// occurrence, not only the prefix.
		requestURI = request.getRequestURI().replace(
				request.getContextPath() + localServletPath,
				decode(cookies.get(CLUSTER_CONTEXT)) + decode(cookies.get(CLUSTER_SERVLET_PATH)));
		String clusterHost = decode(cookies.get(CLUSTER_HOST));

		requestURL = new StringBuffer(clusterHost).append(requestURI);
		try {
			this.requestWrapperURL = new URL(requestURL.toString());
		} catch (MalformedURLException e) {
			// A host that does not form a valid URL leaves requestWrapperURL null instead of
			// failing the request.
			requestWrapperURL = null;
		}
		scheme = requestURL.charAt(4) == ':' ? "http" : "https";

		contextPath = decode(cookies.get(CLUSTER_CONTEXT));
		servletPath = decode(cookies.get(CLUSTER_SERVLET_PATH));
	}

	public static ClusterRequestWrapper wrapper(HttpServletRequest request, String servletPath) {
		return new ClusterRequestWrapper(request, servletPath);
	}

	/**
	 * Names are compared lower-cased, so _ClusterHost matches too. The result is true when the
	 * number of distinct matching original names equals three.
	 */
	public static boolean isFromCluster(Cookie[] cookies) {
		// A request without any cookies is never treated as forwarded.
		if (cookies == null) {
			return false;
		}
		Set<String> sendParameterNames = new HashSet<String>();
		for (Cookie cookie : cookies) {
			if (clusterParameterNames.contains(cookie.getName().toLowerCase(Locale.ENGLISH))) {
				sendParameterNames.add(cookie.getName());
			}
		}
		return sendParameterNames.size() == clusterParameterNames.size();
	}
}
