/*
 * Holds a numeric range whose ends can each include or exclude the bound, and checks values
 * against it. Subclasses supply the type-specific ordering through compare, which validateValue
 * calls once per bound. Both ends start closed, and the bound fields are protected so subclass
 * constructors can fill them directly.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;

/**
 <p>通用数字数据定义</p>
 */
public abstract class NumberDefinition<T extends Number> extends AbstractDataDefinition<T> implements ISingleDataDefinition<T> {
    /**
     * Chooses whether a bound itself is a valid value: CLOSE accepts a value equal to the bound,
     * and OPEN rejects it.
     */
    public enum IntervalMode {
        OPEN,
        CLOSE
    }
    protected T minValue;
    protected T maxValue;
    protected IntervalMode leftInterval = IntervalMode.CLOSE;
    protected IntervalMode rightInterval = IntervalMode.CLOSE;

    public IntervalMode getLeftInterval() {
        return leftInterval;
    }

    public void setLeftInterval(IntervalMode leftInterval) {
        this.leftInterval = leftInterval;
    }

    public IntervalMode getRightInterval() {
        return rightInterval;
    }

    public void setRightInterval(IntervalMode rightInterval) {
        this.rightInterval = rightInterval;
    }

    /**
     * 比较数字大小
     *
     * @param num1
     * @param num2
     * @return 0 表示相等，正数表示 num1 > num2，负数表示 num1 < num2
     */
    abstract protected int compare(T num1, T num2);

    // region getter/setter
    public T getMinValue() {
        return minValue;
    }

    public void setMinValue(T minValue) {
        this.minValue = Optional.of(minValue).get();
    }

    public T getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(T maxValue) {
        this.maxValue = Optional.of(maxValue).get();
    }
    // endregion

    @Override
    public boolean validateValue(T value) {
        // A value must pass both bounds. If an interval mode is null, neither branch runs and that
        // side counts as passed. With minValue 0, maxValue 10, left OPEN and right CLOSE, the
        // value 0 fails because compare(0, 0) is not above zero, while 10 passes.
        boolean valid = true;
        //比较最小值，包括边界
        if ( leftInterval == IntervalMode.CLOSE) {
            valid = compare(value, minValue) >= 0;
            //比较最小值，不包括边界
        } else if ( leftInterval == IntervalMode.OPEN) {
            valid = compare(value, minValue) > 0;
        }
        //比较最大值，包括边界
        if ( rightInterval == IntervalMode.CLOSE) {
            valid &= compare(value, maxValue) <= 0;
            //比较最大值，不包括边界
        } else if ( rightInterval == IntervalMode.OPEN) {
            valid &= compare(value, maxValue) < 0;
        }
        return valid;
    }

}
