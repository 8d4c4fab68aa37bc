/*
 * Adapts a Servlet or a ServiceFunction into a RequestDispatcher. Every request is wrapped so that
 * its servlet path reports the dispatcher's normalized, URL-encoded mount path. The constructor
 * drops one trailing "*" and then one trailing "/" before encoding, and forward and include behave
 * identically. The wrapper also supplies a Host header, taken from the request URL, when the
 * request has none or a blank one, and recomputes the path info from the mount path.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.ServiceFunction;
import com.torrerio.services.util.EnumerationAdapter;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class WebAppRequestDispatcher implements RequestDispatcher {

	private String servletPath;
	private ServiceFunction serviceFunction;

	private static LocLogger logger = LogUtil.getLocLogger(WebAppRequestDispatcher.class);
	
	public WebAppRequestDispatcher(String servletPath, Servlet servlet) {
		this(servletPath, (ServiceFunction) servlet::service);
	}

	public WebAppRequestDispatcher(String servletPath, ServiceFunction serviceFunction) {
		String str = servletPath;
		if (str.endsWith("*")) {
			str = str.substring(0, str.length()-1);
		}
		if (str.endsWith("/")) {
			str = str.substring(0, str.length()-1);
		}
		this.servletPath = str;

		// 对路径进行URL编码，保留路径分隔符
		this.servletPath = URLEncoder.encode(this.servletPath);
		this.servletPath = this.servletPath.replace("%2F", "/");
		this.servletPath = this.servletPath.replace("+", "%20"); // URLEncoder把空格编码为+，这里换成%20

		this.serviceFunction = serviceFunction;
	}

	public String getServletPath() {
	    return servletPath;
    }

	/**
	 * Assumes the incoming request is an HttpServletRequest; any other type fails the cast.
	 */
	private HttpServletRequest wrapRequest(ServletRequest servletRequest) {
		RequestWrapper request = new RequestWrapper((HttpServletRequest)servletRequest);
	    request.setServletPath(this.getServletPath());
	    return request;
    }

	public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		this.serviceFunction.service(wrapRequest(request), response);
	}

	public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		this.serviceFunction.service(wrapRequest(request), response);
	}

	static class RequestWrapper extends HttpServletRequestWrapper{

		private String servletPath;

		public RequestWrapper(HttpServletRequest request) {
			super(request);
		}

		public void setServletPath(String servletPath) {
			this.servletPath = servletPath;
		}

		@Override
		public String getServletPath() {
			return servletPath;
		}

		@Override
		public Enumeration<String> getHeaderNames() {
			Enumeration<String> headerNames = super.getHeaderNames();
			if (headerNames == null) {
				return super.getHeaderNames();
			}
			List<String> lst = new ArrayList<>();
			if (!headerNames.hasMoreElements()) { // 没有head，就返回
				return super.getHeaderNames();
			}
			while (headerNames.hasMoreElements()) {
				String headName = headerNames.nextElement();
				// Any existing Host name, in any letter case, means the original list is returned
				// unchanged; otherwise "Host" is appended after the copied names.
				if (headName.toLowerCase().equals("host")) {
					return super.getHeaderNames();
				}

				lst.add(headName);
			}

			// 添加Host头
			lst.add("Host");
			return new EnumerationAdapter<>(lst);
		}

		@Override
		public Enumeration<String> getHeaders(final String name) {
			if (!name.toLowerCase().equals("host")) {
				return super.getHeaders(name);
			}
			Enumeration<String> headers = super.getHeaders(name);
			if (headers == null) {
				return super.getHeaders(name);
			}

			if (headers != null && headers.hasMoreElements()) {
				String value = headers.nextElement();
				if (StringUtils.isNotBlank(value)) {
					return super.getHeaders(name);
				}
			}

			URL url = null;
			try {
				url = new URL(this.getRequestURL().toString());
			} catch (MalformedURLException e) {
				logger.warn("new URL failed", e);
				return super.getHeaders(name);
			}

			List<String> lst = new ArrayList<>();
			// Port 443 or no explicit port (-1) gives the bare host; any other port is appended,
			// so host srv on port 8090 gives "srv:8090".
			if (url.getPort() == 443 || url.getPort() == -1) {
				lst.add(url.getHost());
			} else {
				lst.add(url.getHost() + ":" + url.getPort());
			}
			return new EnumerationAdapter<>(lst);
		}

		@Override
	    public String getPathInfo() {
		    String path = super.getServletPath();
		
			if (path.length() == 0) {
				path = super.getPathInfo();
			}
	
			if (path == null) {
				path = "/";
			}
	
			// For mount paths containing "rest", the leading slash is removed from the stored
			// field itself, so later getServletPath calls also return it without the slash. The
			// path info is then everything from the next slash on: "/services/rest/v1" gives
			// "/rest/v1". With no further slash, the path from the steps above is kept.
			if (this.servletPath.contains("rest")) {
				if (this.servletPath.startsWith("/")) {
					this.servletPath = this.servletPath.substring(1);
				}
				int index = this.servletPath.indexOf('/');
				if (index != -1) {
					path = this.servletPath.substring(index);
				}
			} else {
				path = stripMatchingPrefix(path, this.servletPath);
			}
		
			return path;
	    }
	
		/**
		 * Walks the slash-separated segments of stripCase, extending the prefix while relation
		 * still ends with it, then cuts that prefix off. Example: "/app/data/x" against "/app"
		 * keeps "/app", stops at "/app/data" and returns "/data/x". A path with only one segment
		 * is returned unchanged.
		 */
		private String stripMatchingPrefix(String stripCase, String relation) {
			StringTokenizer st = new StringTokenizer(stripCase, "/");
			if (st.countTokens() == 1) {
				return stripCase;
			}
			StringBuffer bf = new StringBuffer();
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (relation.endsWith(bf.toString() + "/" + s)) {
					bf.append("/").append(s);
				} else {
					break;
				}
			}
			return stripCase.substring(bf.length());
		}
	}
}
