/*
 * Builds Integer output parameters. A new IntegerDefinition goes into a SingleOutputImpl for one
 * value, or into collectionOutput for a collection output whose raw type is null.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.IntegerDefinition;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class IntegerOutputBuilder implements IOutputBuilder<Integer> {
    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public <Type extends Integer> ISingleOutput<Integer> build(String id, Class<Type> rawType) {
        // The rawType parameter is not read; the definition fixes how values are handled.
        ISingleDataDefinition<Integer> dataDefinition = new IntegerDefinition();
        return new SingleOutputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Integer> ICollectionOutput<Integer> buildCollection(String id, Class<Type> rawType) {
        // A new definition per call keeps collection and single outputs from sharing definition
        // state.
        ISingleDataDefinition<Integer> dataDefinition = new IntegerDefinition();

        return collectionOutput(id, dataDefinition);
    }
}
