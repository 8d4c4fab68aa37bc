/*
 * Builds an outgoing GET for the routed URL that carries the incoming query string, protocol
 * version and headers, but no body. MethodProcessorBuilder also sends every method other than
 * POST, DELETE and PUT here, and this class makes no method check.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;

public class GetProcessor extends MethodProcessor {
    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        if(request == null || !(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        String newUrl = uriRoute.routeUri(httpServletRequest);
        if(StringUtils.isBlank(newUrl)) {
            return null;
        }

        URI newUri = null;

        // The route URL lacks the query, so the raw query is decoded as UTF-8 into pairs and
        // re-added. For example, a=1&b=x%20y becomes the pairs a=1 and b="x y", which URIBuilder
        // encodes again.
        if(StringUtils.isNoneEmpty(httpServletRequest.getQueryString())){
            List<NameValuePair> pairs = URLEncodedUtils.parse(httpServletRequest.getQueryString(), Charset.forName("utf-8"));
            URIBuilder uriBuilder = null;
            try {
                uriBuilder = new URIBuilder(newUrl);
                newUri = uriBuilder.addParameters(pairs).build();
            } catch(URISyntaxException e) {
                newUri = null;
            }
        }

        HttpGet httpGet = new HttpGet(newUrl);
        // Only a successfully rebuilt URI replaces the plain route URL.
        if(newUri != null) {
            httpGet.setURI(newUri);
        }
        httpGet.setProtocolVersion(super.doProtocol(httpServletRequest));
        httpGet.setHeaders(super.doHeaders(httpServletRequest));
        return httpGet;
    }
}
