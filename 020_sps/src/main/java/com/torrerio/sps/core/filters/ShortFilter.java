/*
 * NumberFilter for Short values. The compare value is parsed as Short, and nodes are ordered with
 * Short.compareTo by natural numeric order.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public class ShortFilter extends NumberFilter<Short> {
    @Override
    public Class<Short> getSupportedType() {
        return Short.class;
    }

    @Override
    public String getName() {
        return "ShortFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_ShortFilter");
    }

    @Override
    protected int compare(Short t1, Short t2) {
        return t1.compareTo(t2);
    }
}
