/*
 * Wraps a value computed from an input by a function at construction time, then lets callers chain
 * map, ifPresent and ifAbsent to run code depending on whether that result is null. The
 * constructor picks both handler lambdas once, so ifPresent and ifAbsent only dispatch to them.
 * Once a result is null, map returns one shared empty instance instead of creating new objects.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Null-safe value container; each mapping is applied eagerly when created.
 */
class Getter<T, R> {
    private R value;
    private Consumer<Consumer<R>> presentHandler;
    private Consumer<Action> absentHandler;

    public Getter(T t, Function<T, R> fun) {
        // A null input skips the function entirely, so fun may itself be null here, which
        // EmptyGetter relies on.
        this.value = t != null ? fun.apply(t) : null;
        if(this.value == null) {
            // With no value, consumers are ignored and absent actions run at once; the branch
            // below is the reverse.
            this.presentHandler = consumer -> {            };
            this.absentHandler = action -> action.act();
        } else {
            this.presentHandler = consumer -> {
                consumer.accept(value);
            };
            this.absentHandler = action -> {
            };
        }
    }
    public <V> Getter<R,V> map(Function<R,V> function) {
        if(value == null) {
            // Keeps the chain going without calling the function, so later ifAbsent calls still
            // run.
            return EmptyGetter.<R,V>empty();
        }
        return new Getter<>(value, function);
    }

    public Getter<T,R> ifPresent(Consumer<R> consumer){
        // The consumer runs immediately, and returning this allows chains such as
        // ifPresent(a).ifAbsent(b).
        this.presentHandler.accept(consumer);
        return this;
    }

    public Getter<T, R> ifAbsent(Action action) {
        this.absentHandler.accept(action);
        return this;
    }

    /**
     * @return the held value, or null when there is none
     */
    public R getValue() {
        return this.value;
    }

    /**
     * Shared empty instance: mapping and present handlers do nothing, absent actions run.
     */
    private static class EmptyGetter extends Getter<Object, Object> {
        static final EmptyGetter EMPTY = new EmptyGetter();
        @SuppressWarnings("unchecked")
        static <R, V> Getter<R, V> empty() {
            return (Getter<R, V>) (Getter<?, ?>) EMPTY;
        }
        EmptyGetter() {
            // The null input means the function is never applied, so the value stays null.
            super(null, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> Getter<Object, V> map(Function<Object, V> function) {
            // Casting through the wildcard type lets the one empty instance stand for any result
            // type.
            return (Getter<Object, V>) (Getter<?, ?>) this;
        }

        @Override
        public Getter<Object, Object> ifPresent(Consumer<Object> consumer) {
            return this;
        }

        @Override
        public Getter<Object, Object> ifAbsent(Action action) {
            action.act();
            return this;
        }
    }
    @FunctionalInterface
    public interface Action {
        void act();
    }
}
