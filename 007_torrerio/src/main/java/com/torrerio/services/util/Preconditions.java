package com.torrerio.services.util;

import java.lang.reflect.Constructor;

/**
 * 前条件检测
 */
public class Preconditions {
    /**
     * 检查条件, 并当条件不满足时, 抛出指定的异常
     * @param exp 条件
     * @param clz 异常对象类型
     * @param msg 异常消息
     * @param <T> 指定的运行时异常对象
     */
    public static <T extends RuntimeException> void check(boolean exp, Class<T> clz, String msg) {
        // clz needs a public constructor taking a String. If lookup or construction fails,
        // IllegalArgumentException with the same message is thrown instead.
        if (!exp) {
            T returned = null;
            try {
                Constructor<T> cst = clz.getConstructor(String.class);
                returned = cst.newInstance(msg);
            } catch (Exception e) {
                throw new IllegalArgumentException(msg);
            }
            // Thrown outside the try so the created exception is not caught by the catch block
            // above.
            throw returned;
        }
    }

    /**
     * 检查条件,并当条件不满足时，抛出异常
     * @param exp 条件
     * @param msg 异常消息
     */
    public static void check(boolean exp, String msg) {
        if (!exp) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 检查指定的对象是否为null,并当值为null时抛出异常
     * @param obj 对象
     * @param msg 异常消息
     */
    public static void ensureNotNull(Object obj, String msg) {
        check(obj != null, msg);
    }

    /**
     * 检查指定的对象是否为null,并当值为null时抛出异常
     * @param obj 对象
     * @param clz 异常对象类型
     * @param msg 异常消息
     */
    public static void ensureNotNull(Object obj, Class<? extends RuntimeException> clz, String msg) {
        check(obj != null, clz, msg);
    }
}
