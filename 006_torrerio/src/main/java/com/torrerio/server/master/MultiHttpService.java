/*
 * Forwards each request to whichever HttpService the selector picks for it; HttpServiceManager
 * supplies a CollectionSelector holding all services registered under one name.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiHttpService implements HttpService {

	private HttpServiceSelector selector;

	@Override
	public void service(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		HttpService service = selector.select(request);
		service.service(request, response);
	}

	public void setHttpServiceSelector(HttpServiceSelector value) {
		this.selector = value;
	}

}
