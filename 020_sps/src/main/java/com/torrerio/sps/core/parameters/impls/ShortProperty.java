/*
 * Reads the string bounds as shorts, falling back to the full short range when a bound is empty,
 * and compares only Short values.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

public class ShortProperty extends NumberProperty {

    @Override
    public Short getMinValue() {
        // The parsed int is narrowed by a cast, so a bound outside the short range wraps; for
        // example, "40000" becomes -25536.
        return StringUtils.isNullOrEmpty(min) ? Short.MIN_VALUE : (short)NumberUtil.parseInt(min);
    }

    @Override
    public Short getMaxValue() {
        return StringUtils.isNullOrEmpty(max) ? Short.MAX_VALUE : (short)NumberUtil.parseInt(max);
    }

    @Override
    public int compare(Object value1, Object value2) {
        // If either argument is not a Short, the result is -1, so validateValue rejects such a
        // value at the lower bound.
        if (value1 instanceof Short && value2 instanceof Short){
            return Double.compare((Short) value1, (Short) value2);
        }
        return -1;
    }
}
