/*
 * NumberFilter for Long values. The supported type decides how the compare value is declared and
 * parsed, and compare uses natural Long ordering through compareTo.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

/**
 * 用于匹配Long值的过滤器
 */
public class LongFilter extends NumberFilter<Long> {
    @Override
    public Class<Long> getSupportedType() {
        return Long.class;
    }

    @Override
    public String getName() {
        return "LongFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_LongFilter");
    }

    @Override
    protected int compare(Long t1, Long t2) {
        return t1.compareTo(t2);
    }
}
