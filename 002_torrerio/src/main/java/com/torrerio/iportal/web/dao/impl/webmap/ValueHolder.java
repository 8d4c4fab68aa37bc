/*
 * Holds one value, set only through of, and pairs it with a function in a new Getter.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import java.util.function.Function;

final class ValueHolder<T> {
    private T value;

    private ValueHolder() {
    }

    <R> Getter<T, R> toGetter(Function<T, R> getter) {
        // The Getter receives the value held at the time of the call.
        return new Getter<>(this.value, getter);
    }

    static <E> ValueHolder<E> of(E value) {
        ValueHolder<E> valueHolder = new ValueHolder<>();
        valueHolder.value = value;
        return valueHolder;
    }
}
