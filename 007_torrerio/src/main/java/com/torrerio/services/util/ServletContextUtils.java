package com.torrerio.services.util;

import javax.servlet.ServletContext;

/**
 * ServletContext 的辅助方法。
 */
public final class ServletContextUtils {

    private ServletContextUtils() {
    }

    /**
     * @return 属性值；servletContext 为 null 或没有该属性时返回 null。
     */
    public static Object getAttribute(ServletContext servletContext, String name) {
        return servletContext == null ? null : servletContext.getAttribute(name);
    }
}
