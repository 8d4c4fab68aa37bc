/*
 * Functional contract for setting something up from a FilterConfig, which may fail with
 * ServletException.
 */
package com.torrerio.iportal.web.handlers;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

@FunctionalInterface
interface FilterInitializer {
    void initialize(FilterConfig filterConfig) throws ServletException;
}
