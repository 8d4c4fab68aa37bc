/*
 * Wraps a value that may be null, with the same contract as java.util.Optional: a null field means
 * empty, and one shared instance stands for every empty result. filterFalse keeps a value that
 * fails a predicate, and ifPresentAndReturn runs a side effect and then hands back the same object
 * so a chain can go on. Instances never change after construction.
 */
package com.torrerio.sps.core;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * 可空值容器，用法同 {@link java.util.Optional}，另有 {@link #filterFalse(Predicate)} 和
 * {@link #ifPresentAndReturn(Consumer)} 便于链式调用。
 */
public final class Optional<T> {

    /**
     * It holds no value, so the unchecked cast in empty() can never produce a value of the wrong
     * type.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        // Unlike ofNullable, a null argument throws NullPointerException here.
        return new Optional<>(Objects.requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * 有值时执行 consumer，并返回自身以便继续链式调用。
     */
    public Optional<T> ifPresentAndReturn(Consumer<? super T> consumer) {
        ifPresent(consumer);
        return this;
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        if (!isPresent()) {
            // An empty instance is returned as is, and the predicate is not called.
            return this;
        }
        return predicate.test(value) ? this : empty();
    }

    /**
     * 保留不满足 predicate 的值。
     */
    public Optional<T> filterFalse(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        // filterFalse(String::isEmpty) keeps "a" but turns "" into empty.
        return filter(predicate.negate());
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        }
        // A mapper that returns null yields empty, never a wrapper around null.
        return Optional.ofNullable(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        // The supplier is called only when the value is absent.
        return value != null ? value : other.get();
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (value != null) {
            return value;
        }
        // If the supplier returns null, the throw itself raises NullPointerException.
        throw exceptionSupplier.get();
    }
}
