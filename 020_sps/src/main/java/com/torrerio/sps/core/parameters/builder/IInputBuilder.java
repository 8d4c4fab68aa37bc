/*
 * Contract for input builders that ParameterFactory keys by getType. build makes a single input
 * and buildCollection a collection input. The collectionInput default wraps an element definition
 * and rawType in a CollectionDataDefinitionImpl, then gives it to a CollectionInputImpl with the
 * id.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionInputImpl;

public interface IInputBuilder<T> {
    /**
     * The returned class is the map key. Two loaded builders with the same key replace each other
     * in ParameterFactory, and the later one wins.
     */
    Class<T> getType();

    <Type extends T> ISingleInput<T> build(String id, Class<Type> type);

    <Type extends T> ICollectionInput<T> buildCollection(String id, Class<Type> type, Class  rawType);

    default ICollectionInput<T> collectionInput(String id, ISingleDataDefinition<T> dataDefinition, Class  rawType) {
        CollectionDataDefinitionImpl definition = new CollectionDataDefinitionImpl<>(dataDefinition, rawType);
        return new CollectionInputImpl<>(id, definition);
    }
}
