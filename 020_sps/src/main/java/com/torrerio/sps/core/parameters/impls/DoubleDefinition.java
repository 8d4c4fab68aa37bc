/*
 * Number definition for Double whose range spans every finite double, from -Double.MAX_VALUE to
 * Double.MAX_VALUE, with a default of 0.0.
 */
package com.torrerio.sps.core.parameters.impls;

/**
 * @Description: Double 类型数字数据定义
 */
public class DoubleDefinition extends NumberDefinition<Double> {

    public DoubleDefinition() {
        this.minValue = -Double.MAX_VALUE;
        this.maxValue = Double.MAX_VALUE;
        this.defaultValue = 0.0d;
    }

    @Override
    protected int compare(Double num1, Double num2) {
        return Double.compare(num1, num2);
    }

    @Override
    public Class<Double> getType() {
        return Double.class;
    }
}
