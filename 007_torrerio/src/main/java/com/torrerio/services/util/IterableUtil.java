/*
 * Loops over iterables and arrays through visitors that can stop the loop early; a null collection
 * or array visits nothing.
 */
package com.torrerio.services.util;

import java.util.Iterator;

/**
 * 遍历工具：访问者返回 true 时停止遍历。
 */
public final class IterableUtil {

    private IterableUtil() {
    }

    /**
     * 只读访问者。
     */
    public interface Visitor<T> {
        /**
         * @return true 表示停止遍历。
         */
        boolean visit(T item);
    }

    /**
     * 可以通过迭代器删除当前元素的访问者。
     */
    public interface ModifVisitor<T> {
        /**
         * @return true 表示停止遍历。
         */
        boolean visit(Iterator<T> iterator, T item);
    }

    /**
     * 在匿名访问者中保存一个结果。
     */
    public static class Container<T> {
        /**
         * Lambdas and anonymous visitors cannot assign captured locals, so they store a result
         * here; it starts as null.
         */
        private T value;

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static <T> void iterate(Iterable<T> iterable, Visitor<T> visitor) {
        if (iterable == null) {
            return;
        }
        for (T item : iterable) {
            if (visitor.visit(item)) {
                return;
            }
        }
    }

    public static <T> void iterate(T[] array, Visitor<T> visitor) {
        if (array == null) {
            return;
        }
        for (T item : array) {
            if (visitor.visit(item)) {
                return;
            }
        }
    }

    public static <T> void iterate(Iterable<T> iterable, ModifVisitor<T> visitor) {
        if (iterable == null) {
            return;
        }
        // The iterator itself goes to the visitor so that it can call remove on the current
        // element, which a for-each loop would not allow.
        Iterator<T> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            // next() runs before visit, so the iterator the visitor receives is positioned on
            // item.
            if (visitor.visit(iterator, iterator.next())) {
                return;
            }
        }
    }
}
