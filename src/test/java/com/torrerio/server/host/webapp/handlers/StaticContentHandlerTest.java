/*
 * Checks that the static content handler picks the response content type from the requested file
 * rather than from the client's Accept header. The request and response are JDK dynamic proxies.
 * The request's attributes live in a plain map, and the response sends body bytes into an
 * in-memory stream while recording the last content type set.
 */
package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class StaticContentHandlerTest {

    @Test
    public void contentTypeFollowsTheFileNotTheAcceptHeader() throws Exception {
        final Map<String, Object> attributes = new HashMap<>();
        // The handler reads the path it serves from this request attribute, not from the request
        // URI, so this entry alone chooses the file.
        attributes.put(AbstractHandler.REQUEST_PATH, "/static/startupstatic/img/logo.png");
        // getAttribute and setAttribute share one map, so anything the handler stores can be read
        // back. Any method not listed returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        attributes.put((String) args[0], args[1]);
                        return null;
                    case "getHeader":
                        // This Accept value prefers other image formats, so a content type taken
                        // from it would not match the PNG file.
                        return "Accept".equals(args[0]) ? "image/avif,image/webp,*/*;q=0.8" : null;
                    default:
                        return null;
                    }
                });
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Collects the response body in memory. isReady is always true, so a write never has to
        // wait for a listener.
        final ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
            }
        };
        // A one-element array lets the proxy lambda record the value passed to setContentType.
        final String[] contentType = new String[1];
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    if ("setContentType".equals(method.getName())) {
                        contentType[0] = (String) args[0];
                    }
                    return "getOutputStream".equals(method.getName()) ? out : null;
                });

        new StaticContentHandler().handle(request, response);

        // The expected type follows the ".png" extension of the requested path.
        assertEquals("image/png", contentType[0]);
    }
}
