package com.torrerio.server.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Something that answers an HTTP request (a worker, a service distributor).
 */
public interface HttpService {
    void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
