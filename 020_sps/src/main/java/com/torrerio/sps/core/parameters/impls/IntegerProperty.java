/*
 * Integer number property whose bounds come from the inherited min and max strings, parsed with
 * Hutool NumberUtil, and whose accepted class names add Short.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Integer 类型
 */
public class IntegerProperty extends NumberProperty {

    @Override
    public Integer getMinValue() {
        // Null or empty min gives Integer.MIN_VALUE, so an unset bound never narrows the range.
        return StringUtils.isNullOrEmpty(min) ? Integer.MIN_VALUE : NumberUtil.parseInt(min);
    }

    @Override
    public Integer getMaxValue() {
        return StringUtils.isNullOrEmpty(max) ? Integer.MAX_VALUE : NumberUtil.parseInt(max);
    }

    @Override
    public int compare(Object value1, Object value2) {
        // Both Integers are widened to double, which holds every int exactly; any non-Integer
        // argument gives -1.
        if (value1 instanceof Integer && value2 instanceof Integer) {
            return Double.compare((Integer) value1, (Integer) value2);
        } else {
            return -1;
        }
    }

    @Override
    public List<String> getSupportClass() {
        // Appends the Short name to the inherited classes list on each call and returns a new list
        // built from it.
        classes.add(Short.class.getSimpleName());
        return new ArrayList<>(classes);
    }

}
