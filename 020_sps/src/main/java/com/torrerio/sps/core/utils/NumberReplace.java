package com.torrerio.sps.core.utils;

import cn.hutool.core.util.NumberUtil;

import java.util.Objects;

public class NumberReplace extends AbstractReplace<Number>{
    /**
     * 输出数据类型
     */
    private final Class<? extends Number> numberType;

    /**
     * @param separator
     * @param function
     * @param type
     */
    public NumberReplace(char separator, ReplaceFunction<String, Number> function, Class<? extends Number> type) {
        // super must run first, so a null type reaches the parent constructor before this check.
        super(type);
        Objects.requireNonNull(type);
        this.separator = separator;
        this.replaceFunction = function;
        this.numberType = type;
    }
    /* (non-Javadoc)
     * @see com.torrerio.sps.core.utils.AbstractReplace#innerGetReplaceValue(java.lang.String)
     */
    @Override
    protected Object innerGetReplaceValue(String variable) {
        // When the function yields no number, the string form from applyToString is returned
        // instead.
        Number number = this.replaceFunction.apply(variable);
        if (Objects.isNull(number)) {
            // 尝试直接由字符串转
            return this.replaceFunction.applyToString(variable);
        }
        return number;
    }

    /* (non-Javadoc)
     * @see com.torrerio.sps.core.utils.AbstractReplace#combine(java.lang.String, java.lang.Object[])
     */
    @Override
    protected Number combine(String input, Object[] currentValues) {
        // Non-null parts are joined and evaluated as one arithmetic expression, replacing the
        // incoming input. For example, "1", "+", "2" gives "1+2", then 3.0, then 3 for
        // Integer.
        StringBuilder valueBuilder = new StringBuilder();
        for (Object currentValue : currentValues) {
            if (Objects.nonNull(currentValue)) {
                valueBuilder.append(currentValue);
            }
        }
        input = valueBuilder.toString();
        Double result = NumberUtil.calculate(input);
        // The result is null when the value falls outside numberType's range or the type is
        // unsupported.
        return (Number) NumberUtils.tryParse(this.numberType, result);
    }

}
