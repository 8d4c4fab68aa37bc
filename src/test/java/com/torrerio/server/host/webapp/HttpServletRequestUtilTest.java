/*
 * Checks the request and response wrappers of HttpServletRequestUtil against dynamic proxies of
 * the servlet interfaces. The recording response must hold a body written through its writer with
 * no flush, and a status set by sendError, when cloned. The reusable request answers null for an
 * absent parameter and serves its cached body through getReader even though the wrapped request's
 * getReader throws. The request helper builds the wrapped request from a query string and a body.
 */
package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.host.webapp.handlers.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class HttpServletRequestUtilTest {

    @Test
    public void clonedResponseHoldsWriterBodyWithoutExplicitFlush() throws Exception {
        final StringWriter sent = new StringWriter();
        final PrintWriter target = new PrintWriter(sent);
        // getWriter returns the test's writer; every other method of the proxy returns null.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class },
                (proxy, method, args) -> "getWriter".equals(method.getName()) ? target : null);
        HttpServletResponse recording = HttpServletRequestUtil.createGetEnabledResponse(response);
        recording.setCharacterEncoding("UTF-8");

        // No flush or close follows, so the clone has to pick up what is still buffered.
        recording.getWriter().write("{\"succeed\":true}");

        HttpResponse copy = HttpServletRequestUtil.cloneHttpResponse(recording);
        assertEquals("{\"succeed\":true}", new String(copy.entity, "UTF-8"));
    }

    @Test
    public void clonedResponseKeepsStatusOfSendError() throws Exception {
        // Every method returns null; only the recording wrapper's own state can give the status.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
        HttpServletResponse recording = HttpServletRequestUtil.createGetEnabledResponse(response);

        recording.sendError(HttpServletResponse.SC_NOT_FOUND);

        assertEquals(404, HttpServletRequestUtil.cloneHttpResponse(recording).code);
    }

    /**
     * getReader throws IllegalStateException, as a servlet container does once the input stream is
     * taken, so a reader that works must come from the wrapper's cache.
     */
    private static HttpServletRequest request(String queryString, byte[] body) {
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        final ServletInputStream stream = new ServletInputStream() {
            public int read() { return in.read(); }
            // The stream counts as finished once the byte array has no bytes left.
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequestUtilTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getQueryString": return queryString;
                        case "getInputStream": return stream;
                        case "getReader": throw new IllegalStateException("STREAM");
                        default: return null;
                    }
                });
    }

    @Test
    public void missingParameterHasNoValues() {
        HttpServletRequest request = HttpServletRequestUtil.createReusableRequest(request("a=1", new byte[0]));
        // The query holds only a, so asking for b gives null, not an empty array.
        assertNull(request.getParameterValues("b"));
    }

    @Test
    public void readerReadsTheCachedBody() throws Exception {
        HttpServletRequest request = HttpServletRequestUtil.createReusableRequest(request(null, "{\"a\":1}".getBytes("UTF-8")));
        // The input stream is taken first; the reader must still return the whole body afterwards.
        request.getInputStream();
        assertEquals("{\"a\":1}", request.getReader().readLine());
    }
}
