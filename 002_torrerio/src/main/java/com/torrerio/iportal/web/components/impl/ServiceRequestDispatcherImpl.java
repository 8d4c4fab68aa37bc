/*
 * Routes requests under "/userservices/" to the servlet of a service taken from the services
 * container. dispatch cuts the service ID out of the request URI and drops any suffix from its
 * first '.'. It then calls that service's servlet with a request whose servlet path is the prefix
 * plus the ID. It returns false without serving the request when the URI has no resource part, the
 * service is unknown, or the service has no servlet.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.ServiceRequestDispatcher;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ServiceRequestDispatcherImpl implements ServiceRequestDispatcher {
    private static final String userServicesPath = "/userservices";
    private ServicesContainer    servicesContainer;
    private String               requestPrefix;
    /**
     * Length of requestPrefix, 14 for "/userservices/", used as the offset past the context path.
     */
    private int                  prefixLength;

    public ServiceRequestDispatcherImpl() {
        setPrefix(userServicesPath);
    }

    @Override
    public boolean dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both branches give the context path length plus the prefix length: 14 with an empty
        // context, 22 with "/iportal". That is where the service name begins, provided the URI
        // really starts with the context path and prefix, which is not checked here.
        int startSearchIndex = request.getContextPath().length();
        if (startSearchIndex == 0) {
            startSearchIndex = prefixLength;
        } else {
            startSearchIndex += prefixLength;
        }

        String uri = request.getRequestURI();
        // Searching from startSearchIndex + 1 skips the name's first character. For
        // "/userservices/data-x/rest.json" with an empty context, this finds the '/' at index 20.
        int endIndex = StringUtils.indexOf(uri, '/', startSearchIndex + 1);
        if (endIndex == -1) {
            // 访问的是 userservices/%s，没有访问资源 /userservices/%s/...
            return false;
        }

        // 截取前缀之后、第二个 '/' 之前的部分作为服务 ID
        endIndex = StringUtils.indexOf(uri, '/', endIndex + 1);
        // In that example no '/' follows index 21, so serviceId is "data-x/rest.json". For
        // "/userservices/a/b/c" the next '/' is at 17, giving "a/b".
        String serviceId = endIndex == -1 ? uri.substring(startSearchIndex) : uri.substring(startSearchIndex, endIndex);

        // 去除服务 ID 中第一个 '.' 及其后的后缀
        int serviceNameEndIndex = StringUtils.indexOf(serviceId, '.');
        if (serviceNameEndIndex != -1) {
            // "data-x/rest.json" becomes "data-x/rest".
            serviceId = serviceId.substring(0, serviceNameEndIndex);
        }

        ServiceInstance serviceInstance = servicesContainer.getService(serviceId);
        if (serviceInstance == null) {
            // 找不到对应的服务
            return false;
        }

        Servlet servlet = serviceInstance.getServlet();
        if (servlet == null) {
            // 服务没有可用的 servlet，不抛出异常，直接返回 false
            return false;
        }

        // 包装请求，使 getServletPath 返回前缀加服务 ID
        servlet.service(wrapRequest(request, serviceId), response);
        return true;
    }

    /**
     * The wrapper reports the prefix plus the ID as the servlet path, for example
     * "/userservices/data-x/rest".
     */
    private ServletRequest wrapRequest(HttpServletRequest request, String serviceId) {
        // servletPath对应HttpServletRequest的servletPath

        return new ServletPathRequestWrapper(request, requestPrefix + serviceId);
    }

    /**
     * Adds the trailing slash so that prefixLength counts it and the service ID starts right after
     * it.
     */
    private void setPrefix(String urlInPath) {
        requestPrefix = urlInPath + '/';
        prefixLength = requestPrefix.length();
    }

    @Override
    public String getServiceRequestPrefix() {
        return requestPrefix;
    }

    public void setServicesContainer(ServicesContainer value) {
        this.servicesContainer = value;
    }

    /**
     * Overrides only getServletPath; every other call goes to the wrapped request.
     */
    private static class ServletPathRequestWrapper extends HttpServletRequestWrapper {
        private String servletPath;
        public ServletPathRequestWrapper(HttpServletRequest request, String servletPath) {
            super(request);
            this.servletPath = servletPath;
        }

        @Override
        public String getServletPath() {
            return servletPath;
        }
    }
}
