/*
 * Builds Long input parameters. A new LongDefinition is wrapped in a SingleInputImpl with the id,
 * or passed to collectionInput along with the caller's rawType to make a collection input.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.LongDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class LongInputBuilder implements IInputBuilder<Long> {
    @Override
    public Class<Long> getType() {
        return Long.class;
    }

    @Override
    public <Type extends Long> ISingleInput<Long> build(String id, Class<Type> type) {
        // The type argument is not read, so the definition is a plain LongDefinition on every
        // call.
        ISingleDataDefinition<Long> dataDefinition = new LongDefinition();
        return new SingleInputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Long> ICollectionInput<Long> buildCollection(String id, Class<Type> type, Class rawType) {
        // Each collection gets its own element definition, separate from the single inputs.
        ISingleDataDefinition<Long> dataDefinition = new LongDefinition();

        // rawType is stored alongside the element definition in CollectionDataDefinitionImpl.
        return collectionInput(id, dataDefinition, rawType);
    }
}
