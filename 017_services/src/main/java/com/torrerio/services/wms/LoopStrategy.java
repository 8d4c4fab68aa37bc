/*
 * Defines a loop's start, step and continue test, and the code reported for each index.
 */
package com.torrerio.services.wms;

public interface LoopStrategy {
    public abstract int getStart(int end);

    public abstract int getStep();

    public abstract boolean condition(int i, int end);

    public abstract int getCode(int i, int size);
}
