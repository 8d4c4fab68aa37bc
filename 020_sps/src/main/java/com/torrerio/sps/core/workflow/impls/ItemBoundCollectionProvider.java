/*
 * Reads pass straight through to the wrapped collection provider, and every add or remove overload
 * is rejected, so the view can never change the collection. getItem is the one read that alters
 * its result: it attaches the workflow item given at construction to each element.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Objects;

/**
 * Read-only view of a collection value provider. Every item fetched from it
 * is wrapped in a SingleRuntimeValueProvider bound to the given workflowItem.
 * @param <T>
 */
class ItemBoundCollectionProvider<T> implements ICollectionValueProvider<T> {

    private IWorkflowItem workflowItem;
    private ICollectionValueProvider<T> provider;

    /**
     * Both arguments must be non-null; requireNonNull throws NullPointerException before either
     * field is set, so a built instance never holds null.
     */
    public ItemBoundCollectionProvider(ICollectionValueProvider<T> provider, IWorkflowItem workflowItem) {
        Objects.requireNonNull(provider);
        Objects.requireNonNull(workflowItem);
        this.provider = provider;
        this.workflowItem = workflowItem;
    }

    public IWorkflowItem getWorkflowItem() {
        return workflowItem;
    }

    public ICollectionValueProvider<T> getProvider() {
        return provider;
    }

    @Override
    public ICollectionDataDefinition<T> getDataDefinition() {
        return provider.getDataDefinition();
    }

    @Override
    public int size() {
        return provider.size();
    }

    /**
     * All four mutators throw, so changes must go to the underlying provider, which getProvider
     * exposes.
     */
    @Override
    public void addItem(ISingleValueProvider<T> item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addItem(T item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(ISingleValueProvider<T> item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(T item) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lookups run against the underlying provider's own elements, not against the wrappers that
     * getItem hands out.
     */
    @Override
    public int indexOf(T item) {
        return provider.indexOf(item);
    }

    @Override
    public int indexOf(ISingleValueProvider<T> item) {
        return provider.indexOf(item);
    }

    @Override
    public ISingleValueProvider<T> getItem(int index) {
        ISingleValueProvider<T> item = provider.getItem(index);
        // A null element is returned as null rather than wrapped. A fresh wrapper is built on
        // every call, so two calls with the same index return distinct objects.
        if(item != null) {
            return new SingleRuntimeValueProvider<T>(item, this.workflowItem);
        }
        return null;
    }
}
