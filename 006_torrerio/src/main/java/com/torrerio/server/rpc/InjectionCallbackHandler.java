/*
 * Backs a dynamic proxy. Each call on the proxy either becomes a callback registration through
 * RegistryImpl.addCallback or is replayed reflectively on the target, so non-serializable
 * interface arguments go to the registry instead of the target.
 */
package com.torrerio.server.rpc;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 远程对象的调用处理器：参数是不能按值传递的回调对象时，把回调对象导出并让远程成员注入它，其余调用直接转给远程代理
 */
public class InjectionCallbackHandler<T> implements InvocationHandler {
    private T target;
    private Class<T> clz;
    private RegistryImpl registry;
    private String memberId;
    private String name;

    public InjectionCallbackHandler(T target, Class<T> clz, RegistryImpl registry, String memberId, String name) {
        this.target = target;
        this.clz = clz;
        this.registry = registry;
        this.memberId = memberId;
        this.name = name;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // No call reaches the target here and null is returned, so the target method's own return
        // value is never produced.
        if (isCallbackInjection(method, args)) {
            registry.addCallback(memberId, name, method, args[0]);
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps so the caller sees the target's own exception, not the reflection wrapper.
            throw e.getTargetException();
        }
    }

    /**
     * Example: setListener(Listener) called with a non-serializable instance of a non-serializable
     * interface qualifies; setName(String) does not, since String is Serializable; equals and
     * other Object methods never do.
     */
    private boolean isCallbackInjection(Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class || args == null || args.length != 1 || args[0] == null) {
            return false;
        }
        Class<?> paramType = method.getParameterTypes()[0];
        return paramType.isInterface() && !Serializable.class.isAssignableFrom(paramType) && !(args[0] instanceof Serializable);
    }
}
