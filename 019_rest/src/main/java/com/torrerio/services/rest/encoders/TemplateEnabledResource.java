package com.torrerio.services.rest.encoders;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以向模板提供变量的资源。资源创建时登记为当前线程的资源，TemplateEncoder 渲染时把它的变量放入模板的数据模型；
 * 请求结束时清除登记。
 */
public class TemplateEnabledResource {
    private static final ThreadLocal<TemplateEnabledResource> CURRENT = new ThreadLocal<TemplateEnabledResource>();

    protected TemplateEnabledResource() {
        CURRENT.set(this);
    }

    /** The template-enabled resource of the current thread's request, or null. */
    public static TemplateEnabledResource getCurrent() {
        return CURRENT.get();
    }

    /** The variables handed to the template; subclasses add their own. */
    public Map<String, Object> getCustomVariables() {
        return new HashMap<String, Object>();
    }

    /** Ends the current thread's binding. */
    public void clearThreadLocal() {
        CURRENT.remove();
    }
}
