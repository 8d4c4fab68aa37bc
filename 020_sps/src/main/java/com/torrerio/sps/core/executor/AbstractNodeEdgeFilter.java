/*
 * Base for edge filters that know their source and target task nodes. Subclasses supply
 * innerFilter, and filter() runs it and keeps the outcome so that getCachedFilter can read it back
 * later. A shared pass-through IFilter is kept here for subclasses to fall back on.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;

import java.util.List;

public abstract class AbstractNodeEdgeFilter implements NodeEdgeFilter {
    protected IRelation relation;
    protected TaskNode from;
    protected TaskNode to;
    /**
     * Stays null until filter() has run once, so null means not yet evaluated rather than
     * rejected.
     */
    protected Boolean cachedFilter = null;
    protected IFilter filter;

    public AbstractNodeEdgeFilter(IRelation relation, TaskNode from, TaskNode to) {
        this.relation = relation;
        this.from = from;
        this.to = to;
    }

    @Override
    public IFilter getFilter() {
        return filter;
    }

    @Override
    public void setFilter(IFilter filter) {
        this.filter = filter;
    }

    @Override
    public TaskNode getFrom() {
        return from;
    }

    @Override
    public TaskNode getTo() {
        return to;
    }

    @Override
    public final boolean filter() {
        // Each call evaluates innerFilter again and overwrites the cache; the cached value is
        // never returned in its place.
        cachedFilter = innerFilter();
        return cachedFilter;
    }

    protected abstract boolean innerFilter();

    @Override
    public Boolean getCachedFilter() {
        return cachedFilter;
    }

    /**
     * Accepts every object, declares no property descriptions and reports null for its name, title
     * and description.
     */
    protected static IFilter defaultFilter = new AbstractFilter<Object>() {
        @Override
        protected void initPropertyDescriptions(List propertyDescriptors) {

        }

        @Override
        public Class<Object> getSupportedType() {
            return Object.class;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public boolean filter(Object instance) {
            return true;
        }
    };
}
