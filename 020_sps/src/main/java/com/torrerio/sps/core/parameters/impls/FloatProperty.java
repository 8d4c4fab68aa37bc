/*
 * Float number property whose bounds come from the inherited min and max strings, with empty
 * meaning the widest finite float range, and whose accepted class names add Double.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Float 类型
 */
public class FloatProperty extends NumberProperty {

    @Override
    public Float getMinValue() {
        // Null or empty min gives -Float.MAX_VALUE; otherwise, for example, "1.5" gives 1.5f, and
        // non-numeric text throws NumberFormatException.
        return StringUtils.isNullOrEmpty(min)? -Float.MAX_VALUE: Float.parseFloat(min);
    }

    @Override
    public Float getMaxValue() {
        return StringUtils.isNullOrEmpty(max) ? Float.MAX_VALUE : Float.parseFloat(max);
    }

    @Override
    public int compare(Object value1, Object value2) {
        // The floats are widened to double for comparison; any non-Float argument gives -1.
        if (value1 instanceof Float && value2 instanceof Float) {
            return Double.compare((Float) value1, (Float) value2);
        } else {
            return -1;
        }
    }

    @Override
    public List<String> getSupportClass() {
        // Appends to the inherited classes list on each call and returns a new list built from it.
        classes.add(Double.class.getSimpleName());
        return new ArrayList<>(classes);
    }

}
