/*
 * Builds a dynamic proxy implementing ServiceBeansManager and Disposable that sends every method
 * call to the injected InvocationHandler. setInvocationHandler must be called before create,
 * because the proxy cannot be built without a handler.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.services.components.spi.Disposable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ServiceBeansManagerFactory {
    private InvocationHandler invocationHandler;

    public ServiceBeansManager create() {
        // Uses the calling thread's context class loader. Each call returns a new proxy, but all
        // of them share the same handler.
        return (ServiceBeansManager) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[]{ServiceBeansManager.class, Disposable.class},
                invocationHandler);
    }

    public void setInvocationHandler(InvocationHandler value) {
        invocationHandler = value;
    }


}
