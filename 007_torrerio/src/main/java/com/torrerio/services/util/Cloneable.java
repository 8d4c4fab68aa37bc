package com.torrerio.services.util;

/**
 * 可复制的对象。
 *
 * @param <T> 复制结果的类型
 */
public interface Cloneable<T> extends java.lang.Cloneable {
    /**
     * @return 复制出的新对象
     */
    T clone();
}
