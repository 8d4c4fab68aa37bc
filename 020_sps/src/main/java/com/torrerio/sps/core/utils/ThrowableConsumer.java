/*
 * Consumer-style callback whose accept may throw a checked exception of type E.
 */
package com.torrerio.sps.core.utils;

@FunctionalInterface
public interface ThrowableConsumer<T, E extends Exception> {
    void accept(T value) throws E;
}
