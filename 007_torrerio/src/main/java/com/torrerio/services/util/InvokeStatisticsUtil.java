/*
 * Holds one process-wide proxy factory, which is set through a static setter.
 */
package com.torrerio.services.util;

/**
 * 调用统计：由设置的代理工厂为对象创建统计调用的代理。
 */
public final class InvokeStatisticsUtil {

    /**
     * 为对象创建实现给定接口的代理。
     */
    public interface ProxyFactory {
        Object newProxy(Class<?>[] interfaceClz, Object toWrap);
    }

    /**
     * volatile, so a factory set on one thread is visible to other threads.
     */
    private static volatile ProxyFactory proxyFactory;

    private InvokeStatisticsUtil() {
    }

    public static void setInvocationHandlerFactory(ProxyFactory factory) {
        proxyFactory = factory;
    }
}
