/*
 * Converts an incoming POST servlet request into an outgoing HttpPost on the routed URL. It copies
 * the protocol version and headers and streams the body.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

public class PostProcessor extends MethodProcessor {
    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if(request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        // The check is case-sensitive, so only an exact POST passes. A different method, a
        // non-HTTP request or a blank route gives null.
        if (!httpServletRequest.getMethod().equals("POST")) {
            return null;
        }
        String newUrl = uriRoute.routeUri(httpServletRequest);
        if(StringUtils.isBlank(newUrl)) {
            return null;
        }
        HttpPost httpPost = new HttpPost(newUrl);
        httpPost.setProtocolVersion(super.doProtocol(httpServletRequest));
        httpPost.setHeaders(super.doHeaders(httpServletRequest));
        InputStreamEntity inputStreamEntity = null;
        try {
            // The entity wraps the live servlet input stream with an unknown length, so the body
            // is read once, while the request is sent.
            inputStreamEntity = new InputStreamEntity(httpServletRequest.getInputStream());
            httpPost.setEntity(inputStreamEntity);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return httpPost;
    }
}
