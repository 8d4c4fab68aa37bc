/*
 * NumberFilter for Double values. It supplies the type used to parse the compare value and orders
 * values with Double.compareTo, which treats NaN as equal to itself and -0.0 as less than 0.0.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

/**
 * 用于匹配Double值的过滤器
 */
public class DoubleFilter extends NumberFilter<Double> {
    @Override
    public Class<Double> getSupportedType() {
        return Double.class;
    }

    @Override
    public String getName() {
        return "DoubleFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_DoubleFilter");
    }

    @Override
    protected int compare(Double t1, Double t2) {
        return t1.compareTo(t2);
    }
}
