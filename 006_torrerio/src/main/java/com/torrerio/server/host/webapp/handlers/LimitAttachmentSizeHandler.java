/*
 * Rejects POST uploads to feature attachment URLs whose declared Content-Length exceeds a limit,
 * answering 400 and marking the request as handled. The limit is the host config's
 * maxAttachmentSize property in megabytes, with a default of 100 MB when the property is missing,
 * cannot be parsed or is not positive. Requests without a usable length pass through unchecked.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.HostTool;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class LimitAttachmentSizeHandler extends AbstractHandler {
	private static final String attachmentsPath = "/attachments";
	private static final String servicesPath = "/services";
	private static final String featurePath = "/rest/data/feature";
	private static final String maxAttachmentSizeProperty = "maxAttachmentSize";
	private static final String contentLengthHeader = "Content-Length";

	//100M，单位为B
	private static final double defaultMaxSize = 100 * 1024 * 1024;

	private ServletContext servletContext;

	@Override
	public void init(FilterConfig filterConfig) {
		this.servletContext = filterConfig.getServletContext();
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (isAttachmentUpload(request)) {
			double maxSize = getMaxAttachmentSize();
			double contentLength = getContentLength(request);
			// A missing or unparsable header gives 0, so the request is let through.
			if (contentLength <= 0) {
				return;
			}
			if (contentLength > maxSize) {
				// The limit prints as a double; for example, the default shows as 1.048576E8 B.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The uploaded content is too large and should be less than " + maxSize + " B");
				super.setHandleFinished(request);
			}
		}
	}

	/**
	 * The method must be exactly "POST" (case-sensitive), and all three path fragments must appear
	 * somewhere in the URI, in any order.
	 */
	private boolean isAttachmentUpload(HttpServletRequest request) {
		String requestUri = request.getRequestURI();
		if (!"POST".equals(request.getMethod())) {
			return false;
		}
		if (!requestUri.contains(servicesPath)) {
			return false;
		}
		if (!requestUri.contains(featurePath)) {
			return false;
		}
		if (!requestUri.contains(attachmentsPath)) {
			return false;
		}
		return true;
	}

	private double getContentLength(HttpServletRequest request) {
		String contentLength = request.getHeader(contentLengthHeader);
		double ret = 0;
		if (StringUtils.isNotEmpty(contentLength)) {
			try {
				ret = Double.parseDouble(contentLength);
			} catch (NumberFormatException e) {
				// 无效的长度按0处理
			}
		}
		return ret;
	}

	private double getMaxAttachmentSize() {
		double ret = 0;
		Config config = HostTool.getConfig(servletContext);
		if (config != null) {
			String maxAttachmentStr = config.getProperties().get(maxAttachmentSizeProperty);
			if (StringUtils.isNotEmpty(maxAttachmentStr)) {
				try {
					ret = Double.parseDouble(maxAttachmentStr);
				} catch (NumberFormatException e) {
					return defaultMaxSize;
				}
				if (ret <= 0) {
					return defaultMaxSize;
				} else {
					// Megabytes to bytes. Example: "5" gives 5242880 and "0.5" gives 524288.
					return ret * 1024 * 1024;
				}
			} else {
				return defaultMaxSize;
			}
		}
		return defaultMaxSize;
	}

}
