/*
 * Builds the forwarding URL from the incoming request's scheme and path, pointed at a configured
 * host and port.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class DefaultUriRoute extends UriRoute {
    private int port = 0;
    private String host = null;
    
    public DefaultUriRoute(String host, int port){
        this.host = host;
        this.port = port;
    }

    @Override
    public String routeUri(HttpServletRequest request) {
        String schema = request.getScheme();
        String localHost = request.getLocalAddr();
        StringBuilder builder = new StringBuilder();
        builder.append(schema).append("://");
        if (StringUtils.isNotBlank(host)) {
            builder.append(host);
        } else {
            builder.append(localHost);
        }
        builder.append(":").append(String.valueOf(port));
        String requestUri=request.getRequestURI();
        builder.append(requestUri);
        return builder.toString();
    }
}
