/*
 * NumberFilter for Float values. The compare value is parsed as Float, and values are ordered with
 * Float.compareTo, which treats NaN as equal to itself and greater than every other value.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public class FloatFilter extends NumberFilter<Float> {
    @Override
    public Class<Float> getSupportedType() {
        return Float.class;
    }

    @Override
    public String getName() {
        return "FloatFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_FloatFilter");
    }

    @Override
    protected int compare(Float t1, Float t2) {
        return t1.compareTo(t2);
    }
}
