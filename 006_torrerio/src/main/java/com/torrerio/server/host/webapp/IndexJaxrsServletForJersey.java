/*
 * Makes the Jersey servlet load IndexJaxrsApplication by returning its fully qualified class name.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 主页application配置
 *
 */
public class IndexJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = -232445206939797252L;

    @Override
    protected String getJaxrsApplicationName() {
        return IndexJaxrsApplication.class.getName();
    }

}
