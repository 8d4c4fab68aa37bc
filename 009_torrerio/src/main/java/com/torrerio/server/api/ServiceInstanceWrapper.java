/*
 * Decorator that forwards every ServiceInstance call to a wrapped instance and returns its results
 * unchanged. Subclasses can override single methods while the rest keep delegating.
 */
package com.torrerio.server.api;

import java.io.IOException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceInstanceWrapper implements ServiceInstance {
    /**
     * The wrapped instance; it is protected so subclasses can call it directly.
     */
    protected ServiceInstance serviceInstance;

    /**
     * The constructor does no null check, so with null each forwarded call throws
     * NullPointerException.
     */
    public ServiceInstanceWrapper(ServiceInstance paramServiceInstance) {
        this.serviceInstance = paramServiceInstance;
    }

    @Override
    public void setCommonComponents(List<Object> paramSet) {
        this.serviceInstance.setCommonComponents(paramSet);
    }

    @Override
    public void setComponents(List<Object> paramSet) {
        this.serviceInstance.setComponents(paramSet);
    }

    @Override
    public List<String> getComponentContentNames() {
        return this.serviceInstance.getComponentContentNames();
    }

    @Override
    public String[] getComponentContentDigests(List<String> value) {
        return this.serviceInstance.getComponentContentDigests(value);
    }

    @Override
    public String getAlias() {
        return this.serviceInstance.getAlias();
    }

    /**
     * Only the HTTP overload is overridden. A call to the inherited service(ServletRequest,
     * ServletResponse) runs the interface default, which checks for HTTP types and then comes
     * here. The call therefore reaches the wrapped instance's HTTP overload, not its generic one.
     * A non-HTTP pair is rejected with ServletException before the wrapped instance sees it.
     */
    @Override
    public void service(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse)
            throws ServletException, IOException {
        this.serviceInstance.service(paramHttpServletRequest, paramHttpServletResponse);
    }

    @Override
    public String getName() {
        return this.serviceInstance.getName();
    }

    @Override
    public Servlet getServlet() {
        return this.serviceInstance.getServlet();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.serviceInstance.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return this.serviceInstance.isEnabled();
    }

    @Override
    public void setServiceInterface(ServiceInterface paramServiceInterface) {
        this.serviceInstance.setServiceInterface(paramServiceInterface);
    }

    /**
     * Disposing the wrapper disposes the wrapped instance too; the wrapper holds no other state to
     * release.
     */
    @Override
    public void dispose() {
        this.serviceInstance.dispose();
    }

    @Override
    public String getInterfaceType() {
        return serviceInstance.getInterfaceType();
    }

    @Override
    public void setInterfaceType(String s) {
        serviceInstance.setInterfaceType(s);
    }

    @Override
    public String getComponentType() {
        return serviceInstance.getComponentType();
    }

    @Override
    public void setComponentType(String s) {
        serviceInstance.setComponentType(s);
    }

    @Override
    public String getType() {
        return serviceInstance.getType();
    }

    @Override
    public void setType(String s) {
        serviceInstance.setType(s);
    }

    @Override
    public String[] getProtocol() {
        return serviceInstance.getProtocol();
    }

    @Override
    public void setProtocol(String[] strings) {
        serviceInstance.setProtocol(strings);
    }

    @Override
    public Object getComponent() {
        return serviceInstance.getComponent();
    }

    @Override
    public boolean isComponent() {
        return serviceInstance.isComponent();
    }

    @Override
    public String firstPartOfName() {
        return serviceInstance.firstPartOfName();
    }


    @Override
    public String interfaceName() {
        return serviceInstance.interfaceName();
    }

    @Override
    public String interfaceType() {
        return serviceInstance.interfaceType();
    }

    @Override
    public String componentType() {
        return serviceInstance.componentType();
    }

    @Override
    public boolean isValied() {
        return serviceInstance.isValied();
    }

    /**
     * Status comes straight from the wrapped instance, so an inner instance in FAILED shows as
     * FAILED here as well.
     */
    @Override
    public ServiceInstance.State status() {
        return serviceInstance.status();
    }

    @Override
    public void setStatusTOFailed() {
        serviceInstance.setStatusTOFailed();
    }

    /**
     * The wrapped instance receives the ServletConfig, and its boolean result is returned as it
     * is.
     */
    @Override
    public boolean init(ServletConfig config) {
        return serviceInstance.init(config);
    }
}
