/*
 * Wraps a target in a proxy that forwards each interface call and logs, without rethrowing, any
 * exception the target throws.
 */
package com.torrerio.services.util;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;

/**
 * 调用目标对象的接口方法，把目标抛出的异常记入日志而不再抛出。
 */
public class LogExceptionMethodInvokingHelper<T> {

    private final Class<T> clazz;

    private final T target;

    private final Logger logger;

    public LogExceptionMethodInvokingHelper(Class<T> clazz, T target, Logger logger) {
        this.clazz = clazz;
        this.target = target;
        this.logger = logger;
    }

    /**
     * @param message 发生异常时与异常一起以 warn 级别记录的文字。
     * @return 调用目标对象的 clazz 接口实现；目标为 null 时什么也不做。
     */
    public T warn(final String message) {
        if (target == null) {
            return MethodInvokingHelper.nullObject(clazz);
        }
        // Every call, equals, hashCode and toString included, is forwarded to the target.
        return MethodInvokingHelper.proxy(clazz, (proxy, method, args) -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                logger.warn(message, e.getCause());
                // After logging, the call returns the default value for its return type, with
                // false for boolean.
                return MethodInvokingHelper.defaultValue(method.getReturnType(), false);
            }
        });
    }
}
