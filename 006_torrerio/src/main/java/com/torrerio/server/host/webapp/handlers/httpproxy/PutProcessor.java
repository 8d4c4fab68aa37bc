/*
 * Converts an incoming PUT into an outgoing HttpPut aimed at the routed URL, carrying the protocol
 * version, headers and the streamed body.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

public class PutProcessor extends MethodProcessor {
    public static final String PUT_METHOD = "PUT";

    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        // A null request fails instanceof, so it needs no separate null check.
        if (!(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        // Unlike the POST and DELETE processors, this check ignores case, so a lowercase put also
        // passes.
        if (!StringUtils.equalsIgnoreCase(httpServletRequest.getMethod(), PUT_METHOD)) {
            return null;
        }
        String newUrl = uriRoute.routeUri(httpServletRequest);
        if (StringUtils.isBlank(newUrl)) {
            return null;
        }
        HttpPut httpPut = new HttpPut(newUrl);
        httpPut.setProtocolVersion(super.doProtocol(httpServletRequest));
        httpPut.setHeaders(super.doHeaders(httpServletRequest));
        try {
            // The entity streams straight from the servlet input and cannot be replayed; an I/O
            // error while opening it is rethrown unchecked.
            InputStreamEntity inputStreamEntity = new InputStreamEntity(httpServletRequest.getInputStream());
            httpPut.setEntity(inputStreamEntity);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return httpPut;
    }


}
