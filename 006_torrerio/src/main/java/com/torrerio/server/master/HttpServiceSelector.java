package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks the HTTP service that handles a request.
 */
public interface HttpServiceSelector {

	HttpService select(HttpServletRequest request);
}
