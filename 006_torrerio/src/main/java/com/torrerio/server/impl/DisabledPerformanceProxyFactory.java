package com.torrerio.server.impl;

import com.torrerio.services.util.InvokeStatisticsUtil;

/**
 * Used while performance statistics are disabled: objects are not proxied.
 */
class DisabledPerformanceProxyFactory implements InvokeStatisticsUtil.ProxyFactory {
    static final DisabledPerformanceProxyFactory instance = new DisabledPerformanceProxyFactory();

    @Override
    public Object newProxy(Class<?>[] interfaceClz, Object toWrap) {
        return toWrap;
    }
}
