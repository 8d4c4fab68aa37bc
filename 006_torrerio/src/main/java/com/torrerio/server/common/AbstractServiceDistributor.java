/*
 * Routes each request under the services path to an HttpService that the subclass picks by name.
 * The service name is the first two path segments after the services prefix, cut at the first dot
 * in the second segment, and the rest becomes the path info. The request is passed on wrapped, so
 * the target sees that servlet path and path info and a scheme taken from the ActualScheme header
 * when present.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractServiceDistributor implements HttpService {

	protected String servicesPath = "/services";

	@Override
	public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		// Example: with context /ctx, /ctx/services/map/rest.json gives realPath map/rest.json;
		// there is no second slash, so pathInfo is / and serviceName is map/rest. A path with no
		// slash after the prefix is left unanswered.
		String realPath = StringUtils.substring(httpServletRequest.getRequestURI(), (httpServletRequest.getContextPath() + servicesPath).length() + 1);
		int slashIndex = realPath.indexOf('/');
		if (slashIndex == -1) {
			return;
		}
		int nextSlashIndex = realPath.indexOf('/', slashIndex + 1);
		final String pathInfo = nextSlashIndex == -1 ? "/" : realPath.substring(nextSlashIndex);
		final String servicePath = nextSlashIndex == -1 ? realPath : realPath.substring(0, nextSlashIndex);
		slashIndex = realPath.indexOf('/');
		int dotIndex = servicePath.indexOf('.', slashIndex + 1);
		final String serviceName = dotIndex == -1 ? servicePath : servicePath.substring(0, dotIndex);
		HttpService httpService = getHttpService(serviceName);

		// Unknown service names get no response written here.
		if (httpService == null) {
			return;
		}
		// 请求协议可由 ActualScheme 请求头指定
		httpService.service(new HttpServletRequestWrapper(httpServletRequest) {
			@Override
			public String getServletPath() {
				return servicesPath + "/" + serviceName;
			}

			@Override
			public String getPathInfo() {
				return pathInfo;
			}

			private String resolveScheme() {
				String actualScheme = getHeader("ActualScheme");
				if (StringUtils.isBlank(actualScheme)) {
					return super.getScheme();
				} else {
					return actualScheme;
				}
			}

			// Built from the overridden getScheme, so a header scheme shows up here; port 80 for
			// http and 443 for https are left out.
			@Override
			public StringBuffer getRequestURL() {

				StringBuffer url = new StringBuffer(48);

				String scheme = getScheme();
				int port = getServerPort();
				url.append(scheme);
				url.append("://");
				url.append(getServerName());
				if (port > 0 && ((scheme.equalsIgnoreCase("http") && port != 80) || (scheme.equalsIgnoreCase("https") && port != 443))) {
					url.append(':');
					url.append(port);
				}
				url.append(getRequestURI());
				return url;
			}

			@Override
			public String getScheme() {
				return resolveScheme();
			}
		}, httpServletResponse);
	}

	protected abstract HttpService getHttpService(String serviceName);
}
