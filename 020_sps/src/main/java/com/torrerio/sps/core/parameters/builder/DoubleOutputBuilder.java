/*
 * Builds Double output parameters. A new DoubleDefinition is wrapped in a SingleOutputImpl, or is
 * handed to collectionOutput for a collection output with a null raw type.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.DoubleDefinition;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class DoubleOutputBuilder implements IOutputBuilder<Double> {
    @Override
    public Class<Double> getType() {
        return Double.class;
    }

    @Override
    public <Type extends Double> ISingleOutput<Double> build(String id, Class<Type> type) {
        // The type argument is not read; only DoubleDefinition decides how values are handled.
        DoubleDefinition definition = new DoubleDefinition();
        return new SingleOutputImpl<>(id, definition);
    }

    @Override
    public <Type extends Double> ICollectionOutput<Double> buildCollection(String id, Class<Type> type) {
        // Each call makes a fresh definition for the collection's elements.
        DoubleDefinition definition = new DoubleDefinition();
        return collectionOutput(id, definition);
    }
}
