/*
 * Runs a Callable at once in the constructor and keeps either its result or the exception it
 * threw; callers then chain done and fail handlers against that stored outcome. Nothing is
 * asynchronous: each handler runs on the calling thread when it is chained, and done runs only
 * when there was no exception.
 */
package com.torrerio.iportal.web.utils;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class Promise < T > {

    private T value;
    private Exception exception;
    private boolean failHandled = false;

    public Promise(Callable < T > callable) {
        this(callable, null);
    }

    public Promise(Callable < T > callable, T defaultValue) {
        // On failure, value keeps defaultValue (null for the one-argument constructor), and the
        // exception is stored for fail.
        this.value = this.callOrReport(callable, exception -> this.exception = exception, defaultValue);
    }

    public Promise < T > done(Consumer < T > consumer) {
        if (this.exception == null) consumer.accept(this.value);
        return this;
    }

    public < E extends Exception > Promise < T > fail(Consumer < E > consumer, Class<E> clz) {
        try {
            // Only the first fail call whose class matches handles the exception. A mismatch
            // throws ClassCastException from cast before failHandled is set, so a later fail with
            // another class can still handle it. Exceptions thrown by the consumer are discarded.
            if (this.exception != null && failHandled == false) {
                E exception0 = clz.cast(exception);
                failHandled = true;
                this.callOrReport(() -> {
                    consumer.accept(exception0);
                    return null;
                }, exception1 -> {
                }, null);
            }
        } catch(ClassCastException ex) {
        }
        return this;
    }

    public Promise < T > fail(Consumer < Exception > consumer) {
        return this.fail(consumer, Exception.class);
    }

    public T get() {
        return this.value;
    }

    private static < T > T callOrReport(Callable < T > callable, Consumer < Exception > consumer, T defaultValue) {
        T t = defaultValue;
        try {
            t = callable.call();
        } catch(Exception ex) {
            consumer.accept(ex);
        }
        return t;
    }
}
