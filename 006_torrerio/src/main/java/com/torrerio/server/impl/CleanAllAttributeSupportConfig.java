/*
 * Wraps a component's ServletConfig so that the attributes it puts on the ServletContext can be
 * removed together. getServletContext lazily creates a wrapper that records the names of
 * attributes set through it and forgets those removed through it. close removes every recorded
 * name from the underlying context. The wrapper also answers "componentName" and "interfaceName"
 * with this config's values.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * 组件运行时所使用的ServletConfig，内部对ServletContext进行了包装，
 * 清除所有attribute时，也对于在servletContext中添加的Attribute进行了清理
 *
 */
public class CleanAllAttributeSupportConfig extends ServletConfigWrapper implements AutoCloseable {

    private ServletContextImpl servletContextImpl;

    private Set<String> attributeNames = Sets.newConcurrentHashSet();

    private String componentName;

    private String interfaceName;


    public CleanAllAttributeSupportConfig(ServletConfig servletConfig, final String comName, String interfaceName) {
        super(servletConfig);
        this.componentName = comName;
        this.interfaceName = interfaceName;
    }

    @Override
    public ServletContext getServletContext() {
        if (servletContextImpl == null) {
            this.servletContextImpl = new ServletContextImpl(super.getServletContext());
        }
        return this.servletContextImpl;
    }

    @Override
    public void close() {
        // Works on the unwrapped context so that removal does not go back through the tracking
        // wrapper. Attributes set directly on the real context are left alone.
        ServletContext servletContext = super.getServletContext();
        Iterator<String> iterator = attributeNames.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            iterator.remove();
            servletContext.removeAttribute(next);
        }
    }


    private class ServletContextImpl extends ServletContextWrapper {

        public ServletContextImpl(ServletContext servletContext) {
            super(servletContext);
        }

        @Override
        public void setAttribute(String name, Object object) {
            attributeNames.add(name);
            super.setAttribute(name, object);
        }

        @Override
        public void removeAttribute(String name) {
            attributeNames.remove(name);
            super.removeAttribute(name);
        }

        @Override
        public Object getAttribute(String name) {
            // These two keys shadow same-named context attributes for reads only; setAttribute
            // with either name still reaches the real context.
            if ("componentName".equals(name)) {
                return componentName;
            } else if ("interfaceName".equals(name)) {
                return interfaceName;
            }
            return super.getAttribute(name);
        }
    }
}
