/*
 * Request wrapper that hides the "key" parameter from downstream code by removing it from the
 * query string, the parameter map and the list of parameter names.
 */
package com.torrerio.iportal.web.utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class RemoveKeyHttpServletRequestWrapper extends BodyReaderHttpServletRequestWrapper {

    public RemoveKeyHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
    }

    @Override
    public String getQueryString() {
        String keyValue = super.getParameter("key");
        String queryString = super.getQueryString();
        // Pairs are dropped only when key has a non-empty value. For example,
        // "a=1&key=abc&keyword=x" becomes "a=1&keyword=x", because the filter needs the exact
        // "key=" prefix.
        if (StringUtils.isNotEmpty(keyValue) && queryString != null) {
            return StringUtils.join(Arrays.stream(queryString.split("&")).filter(q -> ! q.startsWith("key=")).collect(Collectors.toList()), "&");
        }
        return queryString;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map < String, String[] > parameterMap = super.getParameterMap();
        parameterMap.remove("key");
        return parameterMap;
    }

    @Override
    public Enumeration < String > getParameterNames() {
        Enumeration < String > parameterNames = super.getParameterNames();
        // The names are copied into a new Vector because the original enumeration cannot be
        // filtered in place.
        Vector < String > v = new Vector < > ();
        while (parameterNames.hasMoreElements()) {
            String e = parameterNames.nextElement();
            if (!e.equals("key")) {
                v.add(e);
            }
        }
        return v.elements();
    }

}
