package com.torrerio.services.rest;

/**
 * Implemented by components that need the shared RestContext set on them.
 */
public interface ContextAware {

    /**
     * 设置上下文信息
     * @param context 上下文信息
     */
    void setContext(RestContext context);
}
