/*
 * Single-method servlet handler, so a lambda or a method reference can stand in for request
 * handling.
 */
package com.torrerio.server.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

@FunctionalInterface
public interface ServiceFunction {
    void service(ServletRequest request, ServletResponse response) throws ServletException, IOException;
}
