/*
 * Number definition for Integer spanning Integer.MIN_VALUE to Integer.MAX_VALUE, with a default of
 * 0 and comparison by Integer.compare.
 */
package com.torrerio.sps.core.parameters.impls;

/**
 * @Description: Integer 类型数字数据定义
 */
public class IntegerDefinition extends NumberDefinition<Integer> {

    public IntegerDefinition() {
        this.minValue = Integer.MIN_VALUE;
        this.maxValue = Integer.MAX_VALUE;
        this.defaultValue = 0;
    }

    @Override
    protected int compare(Integer num1, Integer num2) {
        return Integer.compare(num1, num2);
    }

    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }
}
