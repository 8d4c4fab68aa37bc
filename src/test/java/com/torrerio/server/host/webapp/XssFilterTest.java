/*
 * Tests the XSS filter's CLEAN mode in two ways: by the query string that a GET request carries
 * past the filter, and by the policy scan of one parameter value. The filter test needs no
 * container: a stub FilterConfig gives the mode, a dynamic proxy plays the request, and a lambda
 * filter chain records what reaches it.
 */
package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The XSS filter in front of GET requests, and the policy scan it runs on parameters.
 */
public class XssFilterTest {

    /** In CLEAN mode the query string handed on still carries each value of a repeated parameter, encoded. */
    @Test
    public void cleanModeQueryStringKeepsEachValueEncoded() throws Exception {
        XssFilter filter = new XssFilter();
        filter.init(filterConfig("clean"));
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        parameters.put("a", new String[] {"1", "2"});
        parameters.put("q", new String[] {"R&D"});
        // A one-slot array, because the chain lambda may only capture effectively final locals but
        // must hand the forwarded query string back out.
        final String[] forwarded = new String[1];

        // The response is null, so the filter must not touch it on this path.
        filter.doFilter(getRequest("a=1&a=2&q=R%26D", parameters), null,
                (request, response) -> forwarded[0] = ((HttpServletRequest) request).getQueryString());

        // Each value of a is kept as its own pair, R&D is encoded again as R%26D, and every pair,
        // the last one included, ends with a separator.
        assertEquals("a=1&a=2&q=R%26D&", forwarded[0]);
    }

    /** In CLEAN mode the policy scan leaves text that is already entity-encoded as sent, not unescaped into markup. */
    @Test
    public void entityEncodedTextIsKeptAsSentInCleanMode() {
        XssFilterTool tool = new XssFilterTool("antisamy-ebay.xml");

        // The input is already encoded, so a scan that unescaped it first would hand back live b
        // tags instead of this text.
        assertEquals("&lt;b&gt;bold&lt;/b&gt;", tool.xssClean("q", "&lt;b&gt;bold&lt;/b&gt;", ProcessMode.CLEAN));
    }

    /**
     * The proxy answers only these three methods and returns null for every other one, so a filter
     * call to a method with a primitive return type would end in a NullPointerException from the
     * proxy.
     */
    private static HttpServletRequest getRequest(String queryString, Map<String, String[]> parameters) {
        return (HttpServletRequest) Proxy.newProxyInstance(XssFilterTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMethod":
                            return "GET";
                        case "getQueryString":
                            return queryString;
                        case "getParameterMap":
                            return parameters;
                        default:
                            return null;
                    }
                });
    }

    /**
     * The stub offers processMode as its only init parameter and has no servlet context.
     */
    private static FilterConfig filterConfig(String processMode) {
        return new FilterConfig() {
            @Override
            public String getFilterName() {
                return "xss";
            }

            @Override
            public ServletContext getServletContext() {
                return null;
            }

            @Override
            public String getInitParameter(String name) {
                return "processMode".equals(name) ? processMode : null;
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(Collections.singletonList("processMode"));
            }
        };
    }
}
