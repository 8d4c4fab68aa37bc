/*
 * Forwards servlet requests to a Restlet adapter that Utils builds once, at construction, from the
 * servlet context, the root path and the WFS resource file. Each call to service reuses that one
 * adapter.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.utils.Utils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.ext.servlet.ServletAdapter;

class RestHandler {

	public static final String WMSRESOURCEFILENAME = "resource/rest/wfsResources.xml";

	private ServletAdapter servletAdapter;

	public RestHandler(ServletContext servletContext, String rootPath) {
		servletAdapter = Utils.createServletAdapter(servletContext, rootPath, null, WMSRESOURCEFILENAME, "");
	}

	public void service(HttpServletRequest request, HttpServletResponse response) {
		servletAdapter.service(request, response);
	}
}
