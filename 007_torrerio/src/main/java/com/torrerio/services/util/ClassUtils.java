package com.torrerio.services.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Set;

/**
 * 工具类方法。
 */
public final class ClassUtils {

    /**
     * Returns null when toCast is not an instance of castTo. A null toCast also yields null, since
     * Class.cast accepts null.
     */
    public static <T> T tryCast(Object toCast, Class<T> castTo) {
        try {
            return castTo.cast(toCast);
        } catch (ClassCastException e) {
        }
        return null;
    }

    /**
     * 通过类名查找类，如果类不存在，则返回{@code null}。
     *
     * @param name 类名，包含包名
     * @return 如果找到与给定类名匹配的类，返回该类，否则返回{@code null}。
     */
    public static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 简化泛型调用。
     * <p>
     * 避免编译器警告：unchecked cast。
     *
     * @param toCast 被转型的对象。
     * @param <T>    被转型的对象类型。
     * @return 被转型的对象。
     */
    @SuppressWarnings("unchecked")
    public static <T> T transform(Object toCast) {
        // Nothing is checked here. A wrong type surfaces later as a ClassCastException where the
        // caller uses the result.
        return (T) toCast;
    }

    /**
     * 简化泛型调用。
     * <p>
     * 避免编译器警告：unchecked cast。
     *
     * @param toCast 被转型的对象。
     * @param clz    变换的目标类型，不需要检查兼容性。这么做只是为了使用工厂方法自动绑定泛型类型参数。
     * @param <T>    被转型的对象类型。
     * @return 被转型的对象。
     * @see #transform(Object)
     */
    public static <T> T transform(Object toCast, Class<T> clz) {
        // clz only fixes T for type inference; it is never examined.
        return transform(toCast);
    }

    /**
     * 简化泛型调用。
     * <p>
     * 避免编译器警告：unchecked cast。
     *
     * @param toCast 被转型的对象。
     * @param clz    变换的目标类型，不需要检查兼容性。这么做只是为了使用工厂方法自动绑定泛型类型参数。
     * @param <T>    被转型的对象类型。
     * @return 被转型的对象。
     * @see #transform(Object)
     */
    public static <T> Collection<T> transformToCollection(Object toCast, Class<T> clz) {
        // There is no check that toCast is a Collection or that its elements are of type clz.
        return transform(toCast);
    }

    public static ClassLoader contextLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    public static <T> T proxy(Class<T> clz, InvocationHandler handler) {
        // The proxy is defined in clz's own class loader. clz must be an interface, otherwise
        // Proxy.newProxyInstance throws IllegalArgumentException.
        return transform(Proxy.newProxyInstance(clz.getClassLoader(), new Class<?>[]{clz}, handler));
    }

    /**
     * 获取指定类及其各级父类直接实现的接口类集合。
     *
     * @param clz   指定的类型。
     * @param predicate 接口类型的过滤规则。返回{@code true}的接口类型才计入结果集。
     * @return 接口类集合。
     */
    public static Class<?>[] getInterfaces(Class<?> clz, Predicate<Class<?>> predicate) {
        Set<Class<?>> allInterfaces = Sets.newHashSet();
        collectInterfaces(allInterfaces, clz, predicate);
        return allInterfaces.toArray(new Class[allInterfaces.size()]);
    }

    /**
     * Only interfaces declared directly on each class in the superclass chain are collected; their
     * superinterfaces are not. Recursion stops when getSuperclass returns null. The result order
     * is unspecified because it comes from a hash set.
     */
    private static void collectInterfaces(Set<Class<?>> collected, Class<?> clz,
                                          Predicate<Class<?>> predicate) {
        if (clz == null) {
            return;
        }
        for (Class<?> interfaceType : clz.getInterfaces()) {
            if (!collected.contains(interfaceType) && predicate.apply(interfaceType)) {
                collected.add(interfaceType);
            }
        }
        collectInterfaces(collected, clz.getSuperclass(), predicate);
    }
}
