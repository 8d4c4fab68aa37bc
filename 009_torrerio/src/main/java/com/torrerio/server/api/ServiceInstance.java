/*
 * Contract for one deployed service instance. It receives its components, names and type metadata,
 * serves servlet requests and can be enabled or disabled. It reports a status of INITIALIZING, OK
 * or FAILED. init takes a ServletConfig and reports success as a boolean.
 */
package com.torrerio.server.api;

import java.io.IOException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServiceInstance {


    void setCommonComponents(List<Object> o);

    void setComponents(List<Object> resultComponents);

    List<String> getComponentContentNames();

    String[] getComponentContentDigests(List<String> contentNames);

    String getAlias();

    /**
     * The two default service methods call each other: the HTTP overload widens the types, and the
     * generic overload narrows them back when both are HTTP objects. An implementation must
     * override at least one of the two, or a call loops until the stack overflows.
     */
    default void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        service((ServletRequest) request, (ServletResponse) response);
    }

    default void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        // A non-HTTP request or response throws ServletException instead of being served.
        if ((req instanceof HttpServletRequest) && (res instanceof HttpServletResponse)) {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            service(request, response);
        } else {
            throw new ServletException("http expected!");
        }
    }

    String getName();

    Servlet getServlet();

    void setEnabled(boolean b);

    boolean isEnabled();

    /**
     * 传入提供服务的serviceInterface，使ServiceInstance能够通过该serviceInterface获取其他相关信息。
     */
    void setServiceInterface(ServiceInterface serviceInterface);

    void dispose();

    String getInterfaceType();

    void setInterfaceType(String interfaceType);

    /**
     * 获取该服务的组件类型。
     */
    String getComponentType();

    /**
     * 设置该服务的组件类型。
     */
    void setComponentType(String componentType);

    /**
     * 该服务对应的后台服务器类型。
     */
    String getType();

    /**
     * 设置该服务的类型。
     */
    void setType(String type);

    String[] getProtocol();

    void setProtocol(String[] protocol);

    Object getComponent();

    boolean isComponent();

    /**
     * 截取instanceName的前半部分。
     */
    String firstPartOfName();

    String interfaceName();

    String interfaceType();

    String componentType();

    boolean isValied();

    State status();

    void setStatusTOFailed();

    boolean init(ServletConfig config);

    /**
     * Status values returned by status().
     */
    enum State {
        INITIALIZING,
        OK,
        FAILED
    }
}
