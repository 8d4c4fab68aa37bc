/*
 * Read-only value-provider view over a collection output. Size and item lookups read the output
 * live, and each item is wrapped in a new ConstantValueProvider built with the item definition.
 * The add and remove methods leave the output untouched.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;

public class CollectionOutputRefValueProviderImpl implements ICollectionValueProvider {
    private ICollectionOutput output;
    private ICollectionDataDefinition dataDefinition;

    public CollectionOutputRefValueProviderImpl(ICollectionOutput output) {
        this.output = output;
        // The definition is captured once at construction; a later change on the output is not
        // picked up.
        this.dataDefinition = output.getDataDefinition();
    }

    @Override
    public int size() {
        return output.size();
    }

    @Override
    public void addItem(ISingleValueProvider item) {

    }

    @Override
    public void addItem(Object value) {

    }

    @Override
    public void removeItem(ISingleValueProvider item) {

    }

    @Override
    public void removeItem(Object value) {

    }

    @Override
    public int indexOf(Object value) {
        int size = output.size();
        for (int i = 0; i < size; i++) {
            // Compares by reference, so an equal but distinct object gives -1.
            if (output.getItem(i) == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOf(ISingleValueProvider item) {
        // Returns 0 for any provider argument.
        return 0;
    }

    @Override
    public ISingleValueProvider getItem(int index) {
        Object value = output.getItem(index);
        // Null items come back as null rather than wrapped; each call builds a new wrapper, so two
        // lookups of one index give distinct objects.
        if (value != null) {
            return new ConstantValueProvider<>(
                    (ISingleDataDefinition) this.dataDefinition.getItemDefinition(), value);
        }
        return null;
    }

    @Override
    public ICollectionDataDefinition getDataDefinition() {
        return this.dataDefinition;
    }

}
