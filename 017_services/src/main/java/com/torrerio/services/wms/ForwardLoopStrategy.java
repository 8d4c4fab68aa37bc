/*
 * Counts i from 0 up to end - 1 and reports i itself as the code, so end 3 gives codes 0, 1, 2.
 */
package com.torrerio.services.wms;

public class ForwardLoopStrategy implements LoopStrategy {
    @Override
    public int getStart(int end) {
        return 0;
    }

    @Override
    public int getStep() {
        return 1;
    }

    @Override
    public boolean condition(int i, int end) {
        return i < end;
    }

    @Override
    public int getCode(int i, int size) {
        return i;
    }
}
