/*
 * Double number property whose bounds come from the inherited min and max strings, with empty
 * meaning unbounded, and whose accepted class names add Short, Integer, Long and Float.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Double 类型
 */
public class DoubleProperty extends NumberProperty {

    @Override
    public Double getMinValue() {
        // Null or empty min gives -Double.MAX_VALUE; otherwise, for example, "2.5" gives 2.5, and
        // non-numeric text throws NumberFormatException.
        return StringUtils.isNullOrEmpty(min)? -Double.MAX_VALUE: Double.parseDouble(min);
    }

    @Override
    public Double getMaxValue() {
        return StringUtils.isNullOrEmpty(max) ? Double.MAX_VALUE : Double.parseDouble(max);
    }

    @Override
    public int compare(Object value1, Object value2) {
        // Returns -1 whenever either argument is not a Double; for example an Integer 1 against a
        // Double 2.0 gives -1.
        if (value1 instanceof Double && value2 instanceof Double) {
            return Double.compare((Double) value1, (Double) value2);
        } else {
            return -1;
        }
    }

    @Override
    public List<String> getSupportClass() {
        // Appends to the inherited classes list and returns a new list built from it.
        classes.add(Short.class.getSimpleName());
        classes.add(Integer.class.getSimpleName());
        classes.add(Long.class.getSimpleName());
        classes.add(Float.class.getSimpleName());
        return new ArrayList<>(classes);
    }
}
