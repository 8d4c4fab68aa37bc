/*
 * Helpers for bracketed IPv6 hosts in Restlet requests: one rebuilds a request's resource
 * reference from its host reference, the other adds brackets to an IPv6 host so it can be used in
 * a URL.
 */
package com.torrerio.services.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.restlet.Request;

/**
 * @description IPV6相关的工具类
 */
public class IPV6Tool {

	public static final String DEFAULT_IPV6_ADDRESS = "0:0:0:0:0:0:0:1";
	
	private IPV6Tool() {
	}
	
	/**
	 * @description 主机名是带中括号的 IPv6 地址时，用 scheme、主机、端口、路径和查询串重新设置请求的资源引用
	 * @param request 要处理的请求
	 */
	public static void decodeRequestHost(Request request) {
		String host = request.getHostRef().getHostDomain();
		int rightBracket;
		
		// The bracket index must be above 2, so at least two characters sit between the brackets,
		// e.g. "[::1]" gives 4; the assignment runs only after the '[' check passes.
		if (host.length() > 0 && host.charAt(0) == '[' && (rightBracket = host.indexOf(']')) > 2
				&& Tool.isIPV6(host.substring(1, rightBracket))) {
			String scheme = request.getResourceRef().getScheme();
			String path = request.getResourceRef().getPath();
			String query = request.getResourceRef().getQuery();
			if (query != null) {
				path += "?" + query;
			}
			int port = request.getHostRef().getHostPort();
			String uriStr = scheme + "://" + host + (port != -1 ? ":" + port : "") + path;
			try {
				request.setResourceRef(new URI(uriStr).toString());
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	// IPv6 地址加上中括号，其他原样返回
	public static String wrapRequestHost(String origin) {
		if (Tool.isIPV6(origin)) {
			return "[" + origin + "]";
		} else {
			return origin;
		}
	}
}
