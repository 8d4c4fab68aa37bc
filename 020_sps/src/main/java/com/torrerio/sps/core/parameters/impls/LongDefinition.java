/*
 * Number definition for Long that spans the full long range, defaults to 0 and orders values with
 * Long.compare.
 */
package com.torrerio.sps.core.parameters.impls;

public class LongDefinition extends NumberDefinition<Long> {
    public LongDefinition() {
        this.minValue = Long.MIN_VALUE;
        this.maxValue = Long.MAX_VALUE;
        this.defaultValue = 0L;
    }
    @Override
    protected int compare(Long num1, Long num2) {
        return Long.compare(num1, num2);
    }

    @Override
    public Class<Long> getType() {
        return Long.class;
    }
}
