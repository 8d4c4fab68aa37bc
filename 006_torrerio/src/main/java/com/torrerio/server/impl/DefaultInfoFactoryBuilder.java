/*
 * Builds factories whose InvocationInfo copies the call's cost and error and names the method as
 * proxied class, a dot, then method name, e.g. "OrderService.find".
 */
package com.torrerio.server.impl;

/**
 * Describes a call as "proxied class name.method name".
 */
public class DefaultInfoFactoryBuilder implements InvocationInfoFactoryBuilder {
    @Override
    public InvocationInfoFactory newInvocationInfoFactory() {
        return (cost, method, error, proxiedClassName) -> {
            InvocationInfo info = new InvocationInfo();
            info.cost = cost;
            info.error = error;
            info.methodDescription = proxiedClassName + "." + method.getName();
            return info;
        };
    }
}
