/*
 * Adds every init parameter of the filter's configuration to each response as a header, name to
 * value, before passing the request down the chain. init stores the configuration that doFilter
 * reads and destroy clears it, so doFilter relies on running between those two calls.
 */
package com.torrerio.services.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义响应 header 过滤器
 */
public class CustomResponseHeaderFilter implements Filter {

    private FilterConfig filterConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletResponse response = (HttpServletResponse) res;
        Enumeration<String> parameterNames = filterConfig.getInitParameterNames();
        String key;
        while (parameterNames.hasMoreElements()) {
            key = parameterNames.nextElement();
            // addHeader rather than setHeader, so a header already on the response keeps its
            // earlier values and gains this one too.
            response.addHeader(key,filterConfig.getInitParameter(key));
        }
        chain.doFilter(req, res);
    }

    @Override
    public void destroy() {
        this.filterConfig = null;
    }

}
