/*
 * Maps an incoming servlet request to the absolute URL it is forwarded to.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.http.HttpServletRequest;

abstract class UriRoute {
    public abstract String routeUri(HttpServletRequest request);
}
