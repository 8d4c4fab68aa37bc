/*
 * Fluent wrapper around a boolean: ifTrue and orElse each run their action only on the matching
 * branch and return the same object for chaining, while orElseThrow throws the supplied exception
 * when the condition is false and doThrow throws it when the condition is true.
 */
package com.torrerio.iportal.web.utils;

import java.util.function.Supplier;

public final class ActionOnCondition {
    private final boolean condition;

    private ActionOnCondition(boolean condition) {
        this.condition = condition;
    }

    public static ActionOnCondition of(boolean condition) {
        return new ActionOnCondition(condition);
    }

    public ActionOnCondition ifTrue(Runnable action) {
        if (condition) {
            action.run();
        }
        return this;
    }

    public ActionOnCondition orElse(Runnable action) {
        if (!condition) {
            action.run();
        }
        return this;
    }

    public <X extends Throwable> void orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (!condition) {
            throw exceptionSupplier.get();
        }
    }

    public <X extends Throwable> void doThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if(condition) {
            throw exceptionSupplier.get();
        }
    }
}
