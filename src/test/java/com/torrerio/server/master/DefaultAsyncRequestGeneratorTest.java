/*
 * Tests DefaultAsyncRequestGenerator.generate, which turns an incoming servlet request into an
 * Apache HttpClient request for a given worker host and port. The incoming request is a proxy that
 * answers only the method, URI, scheme, headers and body. Its body stream refuses reads once
 * closed, as a container's does, so the test checks that the body can still be read from the
 * generated request after generate has returned.
 */
package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class DefaultAsyncRequestGeneratorTest {

    /** A request body as a servlet container gives it: it cannot be read once closed. */
    private static ServletInputStream body(String text) {
        final ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        return new ServletInputStream() {
            private boolean closed;

            @Override
            public int read() throws IOException {
                // Once closed, every read fails, just as the body of a finished request would.
                if (closed) {
                    throw new IOException("Stream closed");
                }
                return in.read();
            }

            @Override
            public void close() {
                closed = true;
            }

            @Override
            public boolean isFinished() {
                // Finished once the byte array has nothing left to give.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }
        };
    }

    private static HttpServletRequest post(String text) {
        final ServletInputStream body = body(text);
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMethod":
                            return "POST";
                        case "getRequestURI":
                            return "/iserver/services/map-world/rest/maps/World.json";
                        case "getScheme":
                            return "http";
                        case "getHeaderNames":
                            // Host is the only header, and its value is the client-facing address,
                            // not the worker's.
                            return Collections.enumeration(Collections.singletonList("Host"));
                        case "getHeader":
                            return "Host".equals(args[0]) ? "localhost:8090" : null;
                        case "getInputStream":
                            return body;
                        default:
                            return null;
                    }
                });
    }

    /** A POST forwarded to a worker still carries its body when the forwarded request is sent. */
    @Test
    public void aForwardedPostKeepsItsBody() throws Exception {
        HttpUriRequest forwarded = new DefaultAsyncRequestGenerator().generate("127.0.0.1", 8091, post("{\"x\":1}"));

        assertEquals("http://127.0.0.1:8091/iserver/services/map-world/rest/maps/World.json", forwarded.getURI().toString());
        // EntityUtils reads the entity only here, after generate has returned, so this fails if
        // the body cannot be read at send time.
        assertEquals("{\"x\":1}", EntityUtils.toString(((HttpEntityEnclosingRequest) forwarded).getEntity()));
    }
}
