/*
 * Builds Boolean input parameters. build wraps a new BooleanDefinition in a SingleInputImpl under
 * the given id, and buildCollection wraps one in a collection input through the interface's
 * collectionInput default, which also keeps the caller's rawType.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.BooleanDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class BooleanInputBuilder implements IInputBuilder<Boolean> {
    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public <Type extends Boolean> ISingleInput<Boolean> build(String id, Class<Type> type) {
        // The type argument is not read; each call creates its own BooleanDefinition, so no
        // definition object is shared between parameters.
        ISingleDataDefinition<Boolean> definition = new BooleanDefinition();
        return new SingleInputImpl<>(id, definition);
    }

    @Override
    public <Type extends Boolean> ICollectionInput<Boolean> buildCollection(String id, Class<Type> type, Class rawType) {
        ISingleDataDefinition<Boolean> definition = new BooleanDefinition();
        // rawType goes unchanged into the CollectionDataDefinitionImpl beside the element
        // definition.
        return collectionInput(id, definition, rawType);
    }
}
