/*
 * Forwards every ServletContext call to the context it wraps and returns that context's result
 * unchanged, so a subclass can replace single calls and inherit the rest. The wrapper holds no
 * state of its own besides the wrapped context: attributes, init parameters, registrations and
 * logs all live in the wrapped context. Because it implements the full interface, including the
 * calls added in Servlet 4.0, the wrapped context must implement that version of the API too.
 */
package com.torrerio.server.impl;

import javax.servlet.ServletContext;

/**
 * A ServletContext that hands every call to the wrapped context; subclasses override single calls.
 */
public class ServletContextWrapper implements ServletContext {
    /**
     * Protected so that subclasses can call the wrapped context directly; the constructor does not
     * check for null, so a null context makes every call throw NullPointerException.
     */
    protected ServletContext servletContext;

    public ServletContextWrapper(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public <T extends java.util.EventListener> T createListener(java.lang.Class<T> arg0) throws javax.servlet.ServletException {
        // Listeners, filters and servlets are created by the wrapped container, which may throw
        // ServletException.
        return servletContext.createListener(arg0);
    }

    @Override
    public <T extends java.util.EventListener> void addListener(T arg0) {
        servletContext.addListener(arg0);
    }

    @Override
    public <T extends javax.servlet.Filter> T createFilter(java.lang.Class<T> arg0) throws javax.servlet.ServletException {
        return servletContext.createFilter(arg0);
    }

    @Override
    public <T extends javax.servlet.Servlet> T createServlet(java.lang.Class<T> arg0) throws javax.servlet.ServletException {
        return servletContext.createServlet(arg0);
    }

    @Override
    public boolean setInitParameter(java.lang.String arg0, java.lang.String arg1) {
        // Init parameters are stored in the wrapped context; the servlet API lets this return
        // false when the name already has a value.
        return servletContext.setInitParameter(arg0, arg1);
    }

    @Override
    public int getEffectiveMajorVersion() {
        // Version numbers are those of the wrapped container, not anything set by the wrapper.
        return servletContext.getEffectiveMajorVersion();
    }

    @Override
    public int getEffectiveMinorVersion() {
        return servletContext.getEffectiveMinorVersion();
    }

    @Override
    public int getMajorVersion() {
        return servletContext.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return servletContext.getMinorVersion();
    }

    @Override
    public int getSessionTimeout() {
        // The session timeout and its setter below are Servlet 4.0 calls, so an older container
        // cannot serve them.
        return servletContext.getSessionTimeout();
    }

    @Override
    public java.io.InputStream getResourceAsStream(java.lang.String arg0) {
        // Per the servlet API, this gives null when the path names no resource.
        return servletContext.getResourceAsStream(arg0);
    }

    @Override
    public java.lang.ClassLoader getClassLoader() {
        // The class loader is the wrapped context's, so classes load exactly as they would without
        // the wrapper.
        return servletContext.getClassLoader();
    }

    @Override
    public java.lang.Object getAttribute(java.lang.String arg0) {
        // Attributes are shared with every other user of the wrapped context, so a value set
        // through another wrapper over it is seen here.
        return servletContext.getAttribute(arg0);
    }

    @Override
    public java.lang.String getContextPath() {
        return servletContext.getContextPath();
    }

    @Override
    public java.lang.String getInitParameter(java.lang.String arg0) {
        return servletContext.getInitParameter(arg0);
    }

    @Override
    public java.lang.String getMimeType(java.lang.String arg0) {
        return servletContext.getMimeType(arg0);
    }

    @Override
    public java.lang.String getRealPath(java.lang.String arg0) {
        // Per the servlet API this can be null, for instance when the content is not on a file
        // system.
        return servletContext.getRealPath(arg0);
    }

    @Override
    public java.lang.String getRequestCharacterEncoding() {
        // The request and response encodings, and their setters below, come from the Servlet 4.0
        // API.
        return servletContext.getRequestCharacterEncoding();
    }

    @Override
    public java.lang.String getResponseCharacterEncoding() {
        return servletContext.getResponseCharacterEncoding();
    }

    @Override
    public java.lang.String getServerInfo() {
        return servletContext.getServerInfo();
    }

    @Override
    public java.lang.String getServletContextName() {
        return servletContext.getServletContextName();
    }

    @Override
    public java.lang.String getVirtualServerName() {
        return servletContext.getVirtualServerName();
    }

    @Override
    public java.net.URL getResource(java.lang.String arg0) throws java.net.MalformedURLException {
        return servletContext.getResource(arg0);
    }

    @Override
    public java.util.Enumeration<java.lang.String> getAttributeNames() {
        // The names enumerated include attributes set by anyone on the wrapped context.
        return servletContext.getAttributeNames();
    }

    @Override
    public java.util.Enumeration<java.lang.String> getInitParameterNames() {
        return servletContext.getInitParameterNames();
    }

    @Override
    public java.util.Enumeration<java.lang.String> getServletNames() {
        // Per the servlet API these long-deprecated calls return empty enumerations.
        return servletContext.getServletNames();
    }

    @Override
    public java.util.Enumeration<javax.servlet.Servlet> getServlets() {
        return servletContext.getServlets();
    }

    @Override
    public java.util.Map<java.lang.String, ? extends javax.servlet.FilterRegistration> getFilterRegistrations() {
        // Registration maps are the wrapped context's, so they list filters and servlets added
        // through any route.
        return servletContext.getFilterRegistrations();
    }

    @Override
    public java.util.Map<java.lang.String, ? extends javax.servlet.ServletRegistration> getServletRegistrations() {
        return servletContext.getServletRegistrations();
    }

    @Override
    public java.util.Set<java.lang.String> getResourcePaths(java.lang.String arg0) {
        return servletContext.getResourcePaths(arg0);
    }

    @Override
    public java.util.Set<javax.servlet.SessionTrackingMode> getDefaultSessionTrackingModes() {
        return servletContext.getDefaultSessionTrackingModes();
    }

    @Override
    public java.util.Set<javax.servlet.SessionTrackingMode> getEffectiveSessionTrackingModes() {
        return servletContext.getEffectiveSessionTrackingModes();
    }

    @Override
    public javax.servlet.FilterRegistration getFilterRegistration(java.lang.String arg0) {
        return servletContext.getFilterRegistration(arg0);
    }

    @Override
    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String arg0, java.lang.Class<? extends javax.servlet.Filter> arg1) {
        // The filter is registered on the wrapped context; the servlet API makes these calls throw
        // IllegalStateException once the context is initialised.
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String arg0, java.lang.String arg1) {
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String arg0, javax.servlet.Filter arg1) {
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public javax.servlet.RequestDispatcher getNamedDispatcher(java.lang.String arg0) {
        // Dispatchers are made by the wrapped context, which resolves the name or path.
        return servletContext.getNamedDispatcher(arg0);
    }

    @Override
    public javax.servlet.RequestDispatcher getRequestDispatcher(java.lang.String arg0) {
        return servletContext.getRequestDispatcher(arg0);
    }

    @Override
    public javax.servlet.Servlet getServlet(java.lang.String arg0) throws javax.servlet.ServletException {
        // Per the servlet API this deprecated call returns null.
        return servletContext.getServlet(arg0);
    }

    @Override
    public javax.servlet.ServletContext getContext(java.lang.String arg0) {
        // The context returned for another path is the container's own, not wrapped.
        return servletContext.getContext(arg0);
    }

    @Override
    public javax.servlet.ServletRegistration getServletRegistration(java.lang.String arg0) {
        return servletContext.getServletRegistration(arg0);
    }

    @Override
    public javax.servlet.ServletRegistration.Dynamic addJspFile(java.lang.String arg0, java.lang.String arg1) {
        // addJspFile is a Servlet 4.0 call; like addServlet, registration takes place on the
        // wrapped context.
        return servletContext.addJspFile(arg0, arg1);
    }

    @Override
    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String arg0, java.lang.Class<? extends javax.servlet.Servlet> arg1) {
        // Servlets are registered on the wrapped context, with the same initialisation-time limit
        // as addFilter.
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String arg0, java.lang.String arg1) {
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String arg0, javax.servlet.Servlet arg1) {
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public javax.servlet.SessionCookieConfig getSessionCookieConfig() {
        return servletContext.getSessionCookieConfig();
    }

    @Override
    public javax.servlet.descriptor.JspConfigDescriptor getJspConfigDescriptor() {
        return servletContext.getJspConfigDescriptor();
    }

    @Override
    public void addListener(java.lang.Class<? extends java.util.EventListener> arg0) {
        servletContext.addListener(arg0);
    }

    @Override
    public void addListener(java.lang.String arg0) {
        servletContext.addListener(arg0);
    }

    @Override
    public void declareRoles(java.lang.String[] arg0) {
        // Roles are declared on the wrapped context, which governs when this is allowed.
        servletContext.declareRoles(arg0);
    }

    @Override
    public void log(java.lang.Exception arg0, java.lang.String arg1) {
        // All log calls write to the wrapped context's log; this form is deprecated in the servlet
        // API.
        servletContext.log(arg0, arg1);
    }

    @Override
    public void log(java.lang.String arg0) {
        servletContext.log(arg0);
    }

    @Override
    public void log(java.lang.String arg0, java.lang.Throwable arg1) {
        servletContext.log(arg0, arg1);
    }

    @Override
    public void removeAttribute(java.lang.String arg0) {
        servletContext.removeAttribute(arg0);
    }

    @Override
    public void setAttribute(java.lang.String arg0, java.lang.Object arg1) {
        // Writes go straight to the wrapped context and fire its attribute listeners.
        servletContext.setAttribute(arg0, arg1);
    }

    @Override
    public void setRequestCharacterEncoding(java.lang.String arg0) {
        servletContext.setRequestCharacterEncoding(arg0);
    }

    @Override
    public void setResponseCharacterEncoding(java.lang.String arg0) {
        servletContext.setResponseCharacterEncoding(arg0);
    }

    @Override
    public void setSessionTimeout(int arg0) {
        servletContext.setSessionTimeout(arg0);
    }

    @Override
    public void setSessionTrackingModes(java.util.Set<javax.servlet.SessionTrackingMode> arg0) {
        // Session tracking modes are set on the wrapped context, under its own rules.
        servletContext.setSessionTrackingModes(arg0);
    }

}
