/*
 * Checks that TunnelFilter.assembleRequest builds the inner request from a JSON description of
 * url, method and headers, rather than from the body and headers of the outer request. The outer
 * request is faked with a dynamic proxy.
 */
package com.torrerio.services.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class TunnelFilterTest {

    @Test
    public void tunneledRequestCarriesItsOwnBodyAndHeaders() throws Exception {
        // The outer request carries the cipher text and its own headers.
        final Map<String, String> outer = new HashMap<>();
        // The outer length 344 must not leak into the tunneled request, whose JSON carries no
        // body.
        outer.put("Content-Length", "344");
        outer.put("Accept", "text/plain");
        // The proxy answers only three calls: header enumeration, a case-insensitive header lookup
        // and the context path. Every other method returns null, so assembleRequest must not
        // depend on them for this case.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeaderNames":
                            return Collections.enumeration(outer.keySet());
                        case "getHeaders":
                            for (Map.Entry<String, String> e : outer.entrySet()) {
                                if (e.getKey().equalsIgnoreCase((String) args[0])) {
                                    return Collections.enumeration(Arrays.asList(e.getValue()));
                                }
                            }
                            return Collections.emptyEnumeration();
                        case "getContextPath":
                            // Matches the /portal prefix of the tunneled URL.
                            return "/portal";
                        default:
                            return null;
                    }
                });

        HttpServletRequest tunneled = new TunnelFilter().assembleRequest(request,
                "{\"url\":\"http://localhost:8190/portal/web/datas.json?currentPage=1\",\"method\":\"GET\","
                        + "\"headers\":{\"Accept\":\"application/json\"}}");

        assertEquals("", IOUtils.toString(tunneled.getInputStream(), "UTF-8"));
        assertEquals(0, tunneled.getContentLength());
        // The header is rebuilt as "0" to match the empty body, rather than kept as the outer
        // "344".
        assertEquals(Collections.singletonList("0"), Collections.list(tunneled.getHeaders("Content-Length")));
        assertEquals(Collections.singletonList("application/json"), Collections.list(tunneled.getHeaders("Accept")));
    }
}
