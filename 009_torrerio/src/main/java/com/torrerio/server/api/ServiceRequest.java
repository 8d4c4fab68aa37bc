package com.torrerio.server.api;

import javax.servlet.http.HttpServletRequest;

/**
 * A request to a service instance.
 */
public interface ServiceRequest extends HttpServletRequest {
}
