/*
 * Turns an incoming DELETE servlet request into an outgoing request aimed at the URL from the
 * inherited route. The outgoing request keeps the protocol version, headers and body.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

public class DeleteProcessor extends MethodProcessor {
    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if(request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        // The method check is case-sensitive, so a lowercase delete yields null, unlike
        // PutProcessor, which ignores case.
        if (!httpServletRequest.getMethod().equals("DELETE")) {
            return null;
        }
        String newUrl = uriRoute.routeUri(httpServletRequest);
        if(StringUtils.isBlank(newUrl)) {
            return null;
        }
        // A body-carrying DELETE is built so the incoming body can be forwarded. The entity
        // streams from the servlet input and can be read only once.
        HttpDeleteWithBody httpDeleteWithBody = new HttpDeleteWithBody(newUrl);
        httpDeleteWithBody.setProtocolVersion(super.doProtocol(httpServletRequest));
        httpDeleteWithBody.setHeaders(super.doHeaders(httpServletRequest));
        InputStreamEntity inputStreamEntity = null;
        try {
            inputStreamEntity = new InputStreamEntity(httpServletRequest.getInputStream());
            httpDeleteWithBody.setEntity(inputStreamEntity);
        } catch (IOException e) {
            // A failure to open the input stream is rethrown unchecked because doRequest declares
            // no checked exceptions.
            throw new RuntimeException(e);
        }
        return httpDeleteWithBody;
    }
}
