/*
 * NumberFilter for Integer values. getSupportedType decides how the compare value is declared and
 * parsed, and compare uses natural Integer ordering.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public class IntegerFilter extends NumberFilter<Integer> {
    @Override
    public Class<Integer> getSupportedType() {
        return Integer.class;
    }

    @Override
    public String getName() {
        return "IntegerFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_IntegerFilter");
    }

    @Override
    protected int compare(Integer t1, Integer t2) {
        return t1.compareTo(t2);
    }
}
