/*
 * Counts i down from end - 1 to 0 but reports size - i - 1. With end and size both 3, i runs 2, 1,
 * 0 while the codes run 0, 1, 2.
 */
package com.torrerio.services.wms;

public class ReverseLoopStrategy implements LoopStrategy {
    @Override
    public int getStart(int end) {
        return end - 1;
    }

    @Override
    public int getStep() {
        return -1;
    }

    @Override
    public boolean condition(int i, int end) {
        return i >= 0;
    }

    @Override
    public int getCode(int i, int size) {
        return size - i - 1;
    }
}
