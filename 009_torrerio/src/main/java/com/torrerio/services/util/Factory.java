package com.torrerio.services.util;

/**
 * Makes a new object each time it is asked.
 */
@FunctionalInterface
public interface Factory<T> {
    T create();
}
