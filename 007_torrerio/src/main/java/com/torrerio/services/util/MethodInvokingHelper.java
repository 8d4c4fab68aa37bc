/*
 * Builds JDK dynamic proxies for an interface: a null object, a wrapper that swallows target
 * exceptions, and a fan-out to several targets. All three return values from defaultValue when a
 * call fails or does nothing, so primitive return types can be unboxed. The null object and the
 * fan-out answer Object methods by identity through invokeObjectMethod.
 */
package com.torrerio.services.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 接口的代理对象：什么也不做的空对象，以及忽略目标对象所抛异常的包装。
 * 代理的方法失败或什么也不做时返回返回类型的默认值（null、0、false）。
 */
public final class MethodInvokingHelper {

    private MethodInvokingHelper() {
    }

    /**
     * @return 方法什么也不做的 clazz 接口实现。
     */
    public static <T> T nullObject(Class<T> clazz) {
        return nullObject(clazz, false);
    }

    /**
     * @param booleanResult 返回 boolean 的方法所返回的值。
     */
    public static <T> T nullObject(Class<T> clazz, final boolean booleanResult) {
        return proxy(clazz, (proxy, method, args) -> {
            // Object methods are answered by identity, so the null object can sit in hash sets and
            // print itself.
            if (method.getDeclaringClass() == Object.class) {
                return invokeObjectMethod(proxy, method, args);
            }
            return defaultValue(method.getReturnType(), booleanResult);
        });
    }

    /**
     * @return 调用 target 的 clazz 接口实现，target 抛出的异常被忽略；target 为 null 时为空对象。
     */
    public static <T> T ignoreException(final Object target, Class<T> clazz) {
        // A target that does not implement clazz gets a null object instead, because interface
        // methods could not be invoked on it.
        if (target == null || !clazz.isInstance(target)) {
            return nullObject(clazz);
        }
        return proxy(clazz, (proxy, method, args) -> {
            try {
                // Object methods go to the target here as well; only exceptions thrown inside the
                // target are swallowed.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                return defaultValue(method.getReturnType(), false);
            }
        });
    }

    /**
     * @return 把每次调用依次转给 targets 中每个对象的 clazz 接口实现；一个对象抛出的异常不妨碍其余对象被调用，
     *         全部调用完后抛出第一个异常。返回值为最后一个对象的返回值。
     */
    public static <T> T multiInvoke(final Iterable<? extends T> targets, Class<T> clazz) {
        return proxy(clazz, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return invokeObjectMethod(proxy, method, args);
            }
            // With null or empty targets, or only null ones, the call returns this default.
            Object result = defaultValue(method.getReturnType(), false);
            Throwable first = null;
            if (targets != null) {
                for (T target : targets) {
                    if (target == null) {
                        continue;
                    }
                    try {
                        // Each target that returns normally overwrites result, so without
                        // exceptions the value comes from the last non-null target.
                        result = method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        if (first == null) {
                            first = e.getTargetException();
                        }
                    }
                }
            }
            if (first != null) {
                // The first exception is rethrown only after every target has run; a checked one
                // the method does not declare reaches the caller as an
                // UndeclaredThrowableException.
                throw first;
            }
            return result;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> clazz, InvocationHandler handler) {
        // Proxy requires clazz to be an interface that its own class loader can see.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] {clazz}, handler);
    }

    static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                // Equal only to the same proxy instance.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // Only equals, hashCode and toString reach a proxy handler from Object, so this
                // branch handles toString.
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    static Object defaultValue(Class<?> type, boolean booleanResult) {
        // Reference and void return types get null.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return booleanResult;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        // Each primitive gets a box of exactly its own type, since the proxy unboxes by casting;
        // an Integer for a long return, for example, would throw ClassCastException. int falls
        // through to here.
        return 0;
    }
}
