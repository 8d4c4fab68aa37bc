package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

public class ForceHttpRequest extends HttpServletRequestWrapper {
    private String scheme = "http";
    private String requestUrl = null;

    public ForceHttpRequest(HttpServletRequest request) {
        super(request);
        // Computed once here, so the URL is rewritten a single time.
        requestUrl = StringUtils.replaceOnceIgnoreCase(request.getRequestURL().toString(),"https://","http://");
    }

    @Override
    public StringBuffer getRequestURL() {
        // A fresh buffer each call keeps callers' appends out of the stored URL.
        return new StringBuffer(requestUrl);
    }

    @Override
    public String getScheme() {
        return scheme;
    }
}
