/*
 * Base for turning an incoming servlet request into an HttpClient request to forward. It holds the
 * UriRoute given through setUriRoute, and its protected helpers copy the request's protocol
 * version and headers into HttpClient types.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

import com.google.common.collect.Lists;

/**
 * 把收到的请求转成要转发的 HttpClient 请求，目标地址由 {@link UriRoute} 给出
 */
public class MethodProcessor {
    protected UriRoute uriRoute;

    public HttpRequestBase doRequest(ServletRequest request) {
        return null;
    }

    public void setUriRoute(UriRoute uriRoute) {
        this.uriRoute = uriRoute;
    }

    public UriRoute getUriRoute() {
        return uriRoute;
    }

    /**
     * Parses "NAME/major.minor": "HTTP/1.0" gives ("HTTP", 1, 0) and "HTTP/2" gives ("HTTP", 2,
     * 0). A missing protocol, a value without exactly one slash, or a non-numeric part falls back
     * to HTTP/1.1.
     */
    protected ProtocolVersion doProtocol(HttpServletRequest request) {
        String protocol = request.getProtocol();
        if (protocol == null) {
            return HttpVersion.HTTP_1_1;
        }
        String[] nameAndVersion = protocol.split("/");
        if (nameAndVersion.length != 2) {
            return HttpVersion.HTTP_1_1;
        }
        String[] version = nameAndVersion[1].split("\\.");
        try {
            // A missing minor part counts as 0; "HTTP/.1" fails parsing the empty major and ends
            // in the fallback.
            return new ProtocolVersion(nameAndVersion[0], Integer.parseInt(version[0]), version.length > 1 ? Integer.parseInt(version[1]) : 0);
        } catch (NumberFormatException e) {
            return HttpVersion.HTTP_1_1;
        }
    }

    /**
     * Returns one Header per value, so a header sent twice appears twice, in the order the
     * container gives.
     */
    protected Header[] doHeaders(HttpServletRequest request) {
        List<Header> headers = Lists.newArrayList();
        Enumeration<String> names = request.getHeaderNames();
        // The servlet API may return null header names; that case gives an empty array.
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            // Host is left out so the forwarded request does not carry the incoming host to the
            // target.
            if (HttpHeaders.HOST.equalsIgnoreCase(name)) {
                continue;
            }
            Enumeration<String> values = request.getHeaders(name);
            while (values.hasMoreElements()) {
                headers.add(new BasicHeader(name, values.nextElement()));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }
}
