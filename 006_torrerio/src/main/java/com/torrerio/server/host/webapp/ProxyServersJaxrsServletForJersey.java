package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 服务列表下 proxyservers 路径的 JAX-RS servlet，使用默认的 application 配置
 */
public class ProxyServersJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = 1L;
}
