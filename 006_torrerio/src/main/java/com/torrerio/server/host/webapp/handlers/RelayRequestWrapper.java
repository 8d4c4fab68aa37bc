/*
 * Rewrites a request that carries relay cookies so it reads as addressed to the relay target.
 * isFromRelayService checks that all three relay cookies are present. wrapper builds the wrapped
 * request: it swaps the local context and servlet path in the URI for the decoded cookie values,
 * and puts the relay host in front of that URI to form the URL.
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
 * 用来转发请求的包装请求类，部分方法做了人为修改。
 */
public class RelayRequestWrapper extends RequestWrapperBase {
	public static final String RELAY_HOST = "_relayhost";
	public static final String RELAY_CONTEXT = "_relaycontext";
	public static final String RELAY_SERVLET_PATH = "_relayservletpath";

	private static final Set<String> relayParameterNames = new HashSet<String>();

	static {
		relayParameterNames.add(RELAY_HOST);
		relayParameterNames.add(RELAY_CONTEXT);
		relayParameterNames.add(RELAY_SERVLET_PATH);
	}

	private RelayRequestWrapper(HttpServletRequest request, String localServletPath) {
		super(request);
		Map<String, String> cookies = getCookies(request);
		// 生成新的 requestURI 和 requestURL
		requestURI = request.getRequestURI().replace(
				request.getContextPath() + localServletPath,
				decode(cookies.get(RELAY_CONTEXT)) + decode(cookies.get(RELAY_SERVLET_PATH)));
		String relayHost = decode(cookies.get(RELAY_HOST));

		requestURL = new StringBuffer(relayHost).append(requestURI);
		try {
			this.requestWrapperURL =  new URL(requestURL.toString());
		} catch (MalformedURLException e) {
			requestWrapperURL = null;
		}
		scheme = requestURL.charAt(4) == ':' ? "http" : "https";

		// 生成新的 contextPath 和 servletPath
		contextPath = decode(cookies.get(RELAY_CONTEXT));
		servletPath = decode(cookies.get(RELAY_SERVLET_PATH));
	}

	public static RelayRequestWrapper wrapper(HttpServletRequest request, String servletPath) {
		return new RelayRequestWrapper(request, servletPath);
	}

	public static boolean isFromRelayService(Cookie[] cookies) {
		if (cookies == null) {
			return false;
		}
		Set<String> sendParameterNames = new HashSet<String>();
		for (Cookie cookie : cookies) {
			if (relayParameterNames.contains(cookie.getName().toLowerCase(Locale.ENGLISH))) {
				sendParameterNames.add(cookie.getName());
			}
		}
		// True only when three distinct cookie names match the relay names, compared in lower
		// case.
		return sendParameterNames.size() == relayParameterNames.size();
	}
}
