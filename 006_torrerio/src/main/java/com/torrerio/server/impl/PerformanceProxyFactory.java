/*
 * Makes dynamic proxies that time each interface call and add an InvocationInfo to the current
 * thread's request record in PerformanceStatistics. newProxy returns an object already wrapped by
 * one of this factory's handlers unchanged. Otherwise it builds a JDK proxy whose handler holds
 * the target and a new InvocationInfoFactory from the builder, so setFactoryBuilder must be called
 * first. Calls are timed only while the factory is enabled and the thread holds a record.
 */
package com.torrerio.server.impl;

import com.torrerio.services.util.InvokeStatisticsUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 创建动态代理对象的代理工厂类
 */
class PerformanceProxyFactory implements InvokeStatisticsUtil.ProxyFactory {

    private boolean enabled;
    private InvocationInfoFactoryBuilder factoryBuilder;

    @Override
    public Object newProxy(Class<?>[] interfaceClz, Object toWrap) {
        // Avoids nesting, which would record every call twice.
        if (Proxy.isProxyClass(toWrap.getClass()) && Proxy.getInvocationHandler(toWrap) instanceof PerformanceProxyHandler) {
            return toWrap;
        }
        return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), interfaceClz,
                new PerformanceProxyHandler(toWrap, factoryBuilder.newInvocationInfoFactory()));
    }

    void setFactoryBuilder(InvocationInfoFactoryBuilder value) {
        this.factoryBuilder = value;
    }

    void disable() {
        enabled = false;
    }

    void enable() {
        enabled = true;
    }

    /**
     * 每个动态代理对象的内部的调用处理类
     */
    private class PerformanceProxyHandler implements InvocationHandler {

        private Object proxied;
        private String proxiedClassName;
        private InvocationInfoFactory infoFactory;

        PerformanceProxyHandler(Object paramProxied, InvocationInfoFactory invocationInfoFactory) {
            this.proxied = paramProxied;
            proxiedClassName = paramProxied.getClass().getName();
            this.infoFactory = invocationInfoFactory;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            RequestPerformanceRecord record = PerformanceStatistics.currentRecord.get();
            // Read on every call, so enable and disable also affect proxies created earlier.
            boolean disabled = !PerformanceProxyFactory.this.enabled || record == null;

            boolean error = true;
            long before = 0;
            int current = -1;
            try {
                if (disabled) {
                    // While disabled, any record left on this thread is dropped, so this call adds
                    // nothing to it.
                    PerformanceStatistics.currentRecord.remove();
                } else {
                    // The index is taken before the call, so a nested proxied call gets a higher
                    // index even though its info is recorded first.
                    current = record.infoCount++;
                    before = System.currentTimeMillis();
                }
                // A failure inside the target is rethrown below as the target's own exception
                // rather than the reflection wrapper, and error stays true.
                Object result = method.invoke(this.proxied, args);
                error = false;
                return result;
            } catch (InvocationTargetException e) {
                // 从代理的异常堆栈中返回具体的异常对象
                throw e.getTargetException();
            } finally {
                if (!disabled) {
                    long cost = System.currentTimeMillis() - before;
                    InvocationInfo info = this.infoFactory.newInvocationInfo(cost, method, error, this.proxiedClassName);
                    info.index = current;
                    PerformanceStatistics.recordInvocation(info);
                }
            }

        }
    }
}
