/*
 * Catch-all filter that passes a value only when none of its collected filters accept it. Callers
 * register sibling filters with addFilters and reset them with clearFilters. Entries accumulate
 * across addFilters calls, and duplicates are kept.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;

import java.util.ArrayList;
import java.util.List;

public class ElseFilter extends AbstractFilter<Object> {

    /**
     * Read by filter. addFilters copies the references into this list, so later changes to the
     * caller's list are not seen here.
     */
    private List<IFilter> filters = new ArrayList<>();

    public void addFilters(List<IFilter> filtersList) {
        this.filters.addAll(filtersList);
    }

    public void clearFilters() {
        this.filters.clear();
    }

    @Override
    public Class<Object> getSupportedType() {
        return Object.class;
    }

    @Override
    public String getName() {
        return "ElseFilter";
    }

    @Override
    public String getTitle() {
        return "else";
    }

    @Override
    public String getDescription() {
        return "else";
    }

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {

    }

    @Override
    public boolean filter(Object o) {
        // Stops at the first filter that accepts the value. With an empty list, every value
        // passes.
        for (IFilter filter : filters) {
            if (filter.filter(o)) {
                return false;
            }
        }
        return true;
    }

}
