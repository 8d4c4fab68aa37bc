/*
 * Number definition for Float whose range spans every finite float, from -Float.MAX_VALUE to
 * Float.MAX_VALUE, with a default of 0.0f.
 */
package com.torrerio.sps.core.parameters.impls;

/**
 * @Description: Float 类型数字数据定义
 */
public class FloatDefinition extends NumberDefinition<Float> {

    public FloatDefinition() {
        this.minValue = -Float.MAX_VALUE;
        this.maxValue = Float.MAX_VALUE;
        this.defaultValue = 0.0f;
    }

    @Override
    protected int compare(Float num1, Float num2) {
        return Float.compare(num1, num2);
    }

    @Override
    public Class<Float> getType() {
        return Float.class;
    }
}
