/*
 * A Jersey servlet whose only change to JaxrsServletForJersey is the application it names: the
 * fully qualified name of ListServicesJaxrsApplication.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 服务列表页的 application 配置
 */
public class ListServicesJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = 1L;

    @Override
    protected String getJaxrsApplicationName() {
        return ListServicesJaxrsApplication.class.getName();
    }
}
