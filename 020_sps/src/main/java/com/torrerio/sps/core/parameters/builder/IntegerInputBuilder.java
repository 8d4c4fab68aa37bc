/*
 * Builds Integer input parameters. Each call makes a new IntegerDefinition and returns it inside a
 * SingleInputImpl, or inside a collection input built by collectionInput with the caller's
 * rawType.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.IntegerDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class IntegerInputBuilder implements IInputBuilder<Integer> {
    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public <Type extends Integer> ISingleInput<Integer> build(String id, Class<Type> type) {
        // The type argument is not read; each call produces a plain IntegerDefinition.
        IntegerDefinition definition = new IntegerDefinition();
        return new SingleInputImpl<>(id, definition);
    }

    @Override
    public <Type extends Integer> ICollectionInput<Integer> buildCollection(String id, Class<Type> type, Class rawType) {
        // The collection's elements get their own definition, separate from any single input.
        IntegerDefinition definition = new IntegerDefinition();
        return collectionInput(id, definition, rawType);
    }
}
