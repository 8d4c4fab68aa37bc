package com.torrerio.server.host.webapp.handlers;

import javax.servlet.http.HttpServletRequest;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.services.util.Tool;

/**
 * Reads and writes what the handlers learn about a request as request attributes: the request
 * path, the service instance it is for and that instance's name.
 */
public final class RequestAttributeUtil {
    static final String SERVICE_INSTANCE = "com.torrerio.server.host.webapp.request.serviceinstance";

    private RequestAttributeUtil() {
    }

    public static void setRequestPath(HttpServletRequest request, String path) {
        request.setAttribute(AbstractHandler.REQUEST_PATH, path);
    }

    public static void setServiceInstance(HttpServletRequest request, ServiceInstance instance) {
        request.setAttribute(SERVICE_INSTANCE, instance);
    }

    public static void setServiceName(HttpServletRequest request, String serviceName) {
        request.setAttribute(Tool.SERVICE_NAME, serviceName);
    }

    public static String getServiceName(HttpServletRequest request) {
        return (String) request.getAttribute(Tool.SERVICE_NAME);
    }
}
