/*
 * Base wrapper that returns the request URL, URI, context path, servlet path and scheme from
 * fields a subclass fills. It also reports the Host header and server name from requestWrapperURL.
 * When that URL is null, Host and server name come from the wrapped request. decode and getCookies
 * are helpers for subclasses that build these fields.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * <p/>
 * 请求包装器的基类。提供封装请求的基本实现。
 *
 */
public class RequestWrapperBase extends HttpServletRequestWrapper implements HttpServletRequest {

	protected String servletPath;
	protected String requestURI;
	protected StringBuffer requestURL;
	protected String contextPath;
	protected URL requestWrapperURL;
	protected String scheme;

	public RequestWrapperBase(HttpServletRequest request) {
		super(request);
	}

	/**
	 * UTF-8 is a required charset on every Java platform, so the fallback to the raw string is not
	 * reached in practice.
	 */
	protected String decode(String str) {
		try {
			return URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	protected Map<String, String> getCookies(HttpServletRequest request) {
		Map<String, String> cookieMap = new HashMap<String, String>();
		Cookie[] cookies = request.getCookies();
		for (Cookie cookie : cookies) {
			// Names are lowercased so that lookups by the lowercase relay keys match whatever the
			// cookie's case; a repeated name keeps the last value.
			cookieMap.put(cookie.getName().toLowerCase(Locale.ENGLISH), cookie.getValue());
		}
		return cookieMap;
	}

	@Override
	public StringBuffer getRequestURL() {
		// Returns a new buffer, so callers that append to it leave the stored URL unchanged.
		return new StringBuffer(requestURL.toString());
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public String getContextPath() {
		return contextPath;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getServletPath() {
		return servletPath;
	}

	@Override
	public String getHeader(String name) {
		if ("host".equalsIgnoreCase(name) && requestWrapperURL != null) {
			return requestWrapperURL.getPort() == -1 ? requestWrapperURL.getHost() : requestWrapperURL.getHost() + ":" + requestWrapperURL.getPort();
		} else {
			return super.getHeader(name);
		}
	}


	@Override
	public Enumeration<String> getHeaders(String name) {
		if ("host".equalsIgnoreCase(name) && requestWrapperURL != null) {
			List<String> hostList = new ArrayList<String>();
			// Returns a one-element enumeration holding the same value getHeader gives.
			hostList.add(getHeader(name));
			final Iterator<String> iterator = hostList.iterator();

			return new Enumeration<String>() {
				@Override
				public boolean hasMoreElements() {
					return iterator.hasNext();
				}

				@Override
				public String nextElement() {
					return iterator.next();
				}
			};
		}
		return super.getHeaders(name);
	}

	@Override
	public String getServerName() {
		return requestWrapperURL == null ? super.getServerName() : requestWrapperURL.getHost();
	}
}
