/*
 * Builds Short input parameters. Each call creates a ShortDefinition and wraps it in a
 * SingleInputImpl with the id, or gives it to collectionInput together with the caller's rawType
 * for a collection input.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.ShortDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class ShortInputBuilder implements IInputBuilder<Short> {
    @Override
    public Class<Short> getType() {
        return Short.class;
    }

    @Override
    public <Type extends Short> ISingleInput<Short> build(String id, Class<Type> type) {
        // The type argument is not read; the definition alone decides how values are handled.
        ISingleDataDefinition<Short> dataDefinition = new ShortDefinition();

        return new SingleInputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Short> ICollectionInput<Short> buildCollection(String id, Class<Type> type, Class rawType) {
        // A separate definition per call keeps collection elements from sharing a definition with
        // single inputs.
        ISingleDataDefinition<Short> dataDefinition = new ShortDefinition();

        // rawType goes to the collection definition unchanged.
        return collectionInput(id, dataDefinition, rawType);
    }
}
