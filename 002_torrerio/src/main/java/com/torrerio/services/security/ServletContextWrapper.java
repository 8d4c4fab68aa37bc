package com.torrerio.services.security;

import javax.servlet.ServletContext;

/**
 * A ServletContext that hands every call to the wrapped context; subclasses override single calls.
 */
public class ServletContextWrapper extends com.torrerio.server.impl.ServletContextWrapper {

    public ServletContextWrapper(ServletContext servletContext) {
        super(servletContext);
    }
}
