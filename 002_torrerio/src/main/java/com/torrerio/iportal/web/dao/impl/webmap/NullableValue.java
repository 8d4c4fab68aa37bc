/*
 * Wraps a possibly null value and runs callbacks depending on whether it is null; each callback
 * method returns the same wrapper, so checks can be chained.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

class NullableValue<T> {
    private T value;

    static <T> NullableValue<T> of(T value) {
        return new NullableValue<>(value);
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    static <T> T firstNonNull(T... items) {
        for (T item : items) {
            if (item != null) return item;
        }
        return null;
    }


    NullableValue(T value) {
        this.value = value;
    }

    NullableValue<T> ifNull(Action action) {
        if (value == null) {
            action.on();
        }
        return this;
    }

    NullableValue<T> ifPresent(ValueAction<T> action) {
        if (value != null) action.on(value);
        return this;
    }

    /**
     * Runs a callback that ignores the value, by delegating to ifPresent.
     */
    NullableValue<T> ifNotNull(Action action) { return ifPresent(v-> action.on()); }


    @FunctionalInterface
    interface Action {
        void on();
    }

    @FunctionalInterface
    interface ValueAction<T> {
        void on(T t);
    }
}
