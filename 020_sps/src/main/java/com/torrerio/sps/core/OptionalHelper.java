/*
 * Runs a consumer on the wrapped value only when the Optional is non-null and reports a value
 * present; otherwise it does nothing.
 */
package com.torrerio.sps.core;

import java.util.function.Consumer;

public class OptionalHelper<T> {

    private Optional<T> optional;

    public OptionalHelper(Optional<T> optional) {
        this.optional = optional;
    }

    public void thenElse(Consumer<T> consumer) {
        if (optional != null && optional.isPresent()) {
            consumer.accept(optional.get());
        }
    }
}
