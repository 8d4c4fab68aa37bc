package com.torrerio.services.rest.resources;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.encoders.TemplateEnabledResource;
import com.torrerio.services.rest.util.HttpUtil;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * JAX-RS 资源的基类：得到所在 servlet 的配置和接口上下文（按 servlet 名保存在 ServletContext 中），并向模板提供变量。
 */
public class JaxrsResourceBase extends TemplateEnabledResource {
    private ServletConfig servletConfig;

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    @Context
    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    /** The interface context of the servlet that serves this resource, or null. */
    public InterfaceContext getInterfaceContext() {
        if (servletConfig == null) {
            return null;
        }
        return HttpUtil.getInterfaceContext(servletConfig.getServletName(), servletConfig.getServletContext());
    }

    /** The variables handed to the template: the servlet's context path when known. */
    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> variables = super.getCustomVariables();
        if (servletConfig != null) {
            variables.put("contextPath", servletConfig.getServletContext().getContextPath());
        }
        return variables;
    }
}
