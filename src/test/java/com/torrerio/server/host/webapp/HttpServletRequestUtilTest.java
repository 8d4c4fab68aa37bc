package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.host.webapp.handlers.HttpResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class HttpServletRequestUtilTest {

    @Test
    public void clonedResponseHoldsWriterBodyWithoutExplicitFlush() throws Exception {
        final StringWriter sent = new StringWriter();
        final PrintWriter target = new PrintWriter(sent);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class },
                (proxy, method, args) -> "getWriter".equals(method.getName()) ? target : null);
        HttpServletResponse recording = HttpServletRequestUtil.createGetEnabledResponse(response);
        recording.setCharacterEncoding("UTF-8");

        recording.getWriter().write("{\"succeed\":true}");

        HttpResponse copy = HttpServletRequestUtil.cloneHttpResponse(recording);
        assertEquals("{\"succeed\":true}", new String(copy.entity, "UTF-8"));
    }

    @Test
    public void clonedResponseKeepsStatusOfSendError() throws Exception {
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
        HttpServletResponse recording = HttpServletRequestUtil.createGetEnabledResponse(response);

        recording.sendError(HttpServletResponse.SC_NOT_FOUND);

        assertEquals(404, HttpServletRequestUtil.cloneHttpResponse(recording).code);
    }
}
