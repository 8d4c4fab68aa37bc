/*
 * Declares a handler that takes an HTTP request and response and returns a boolean, together with
 * the request path prefix it handles.
 */
package com.torrerio.iportal.web.components;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务请求分发器。
 */
public interface ServiceRequestDispatcher {

    boolean dispatch(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;

    /**
     * 处理类要处理的服务请求前缀，以”/”开头
     */
    String getServiceRequestPrefix();
}
