/*
 * Exposes an HttpService as a plain javax.servlet Servlet: the lifecycle methods do nothing, info
 * and config are null, and each request is cast to the HTTP types and handed to the service set
 * through setHttpService.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.torrerio.server.api.HttpService;
import com.torrerio.services.util.ClassUtils;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpServiceToServletAdapter implements Servlet{

	private HttpService httpService;
	
	public HttpServiceToServletAdapter() {
		
	}
	
	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public void init(ServletConfig arg0) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
		HttpServletRequest request = ClassUtils.tryCast(req, HttpServletRequest.class);
		HttpServletResponse response = ClassUtils.tryCast(res, HttpServletResponse.class);
		// If either cast yields null, Preconditions.checkNotNull throws NullPointerException
		// before the service runs.
		Preconditions.checkNotNull(request);
		Preconditions.checkNotNull(response);
		// httpService must be set before the first request arrives.
		httpService.service(request, response);
	}
	
	public void setHttpService(HttpService value){
		this.httpService = value;
	}
	
	

}
