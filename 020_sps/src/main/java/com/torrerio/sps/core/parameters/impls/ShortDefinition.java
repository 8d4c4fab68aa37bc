/*
 * Number definition for short values: the range covers the whole short range, closed at both ends,
 * and the default value is 0.
 */
package com.torrerio.sps.core.parameters.impls;

/**
 <p>short类型数据定义</p>
 */
public class ShortDefinition extends NumberDefinition<Short> {
    public ShortDefinition() {
        minValue = Short.MIN_VALUE;
        maxValue = Short.MAX_VALUE;
        defaultValue = 0;
    }

    @Override
    protected int compare(Short num1, Short num2) {
        return Short.compare(num1, num2);
    }

    @Override
    public Class<Short> getType() {
        return Short.class;
    }
}
