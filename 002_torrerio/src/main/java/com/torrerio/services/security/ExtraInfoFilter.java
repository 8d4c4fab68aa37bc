package com.torrerio.services.security;

import javax.servlet.ServletContext;

/**
 * Object of the shiro environment (named "instance") that needs the servlet context of the shiro
 * filter.
 */
public interface ExtraInfoFilter {
    void setServletContext(ServletContext servletContext);
}
