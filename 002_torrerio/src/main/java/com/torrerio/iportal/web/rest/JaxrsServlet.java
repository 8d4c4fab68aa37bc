/*
 * Wraps a caller-supplied ResourceConfig in a Jersey ServletContainer, which is created once in
 * the constructor and returned by getServletContainer. init passes the servlet config on to that
 * container after the parent's init, so the container is initialized only when the servlet itself
 * is.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * 以给定的 ResourceConfig 创建 Jersey 容器的 Servlet
 */
public class JaxrsServlet extends JaxrsServletForJersey {
	private static final long serialVersionUID = 2148255503320321181L;
	
	private final ServletContainer servletContainer;
	
	public JaxrsServlet(ResourceConfig resourceConfig) {
		super();
		servletContainer = new ServletContainer(resourceConfig);
	}
	
	@Override
	protected ServletContainer getServletContainer() {
		return servletContainer;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		servletContainer.init(config);
	}
}
