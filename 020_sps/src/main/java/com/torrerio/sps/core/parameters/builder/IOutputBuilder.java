/*
 * Contract for output builders that ParameterFactory keys by getType. build and buildCollection
 * create single and collection outputs. The collectionOutput default builds a
 * CollectionDataDefinitionImpl from the element definition with a null raw type, then wraps it in
 * a CollectionOutputImpl.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionOutputImpl;

public interface IOutputBuilder<T> {
    Class<T> getType();

    <Type extends T> ISingleOutput<T> build(String id, Class<Type> rawType);

    <Type extends T> ICollectionOutput<T> buildCollection(String id, Class<Type> rawType);

    default ICollectionOutput<T> collectionOutput(String id, ISingleDataDefinition<T> dataDefinition) {
        // Passing null here is why buildCollection takes no raw type argument, unlike the input
        // contract.
        CollectionDataDefinitionImpl definition = new CollectionDataDefinitionImpl<>(dataDefinition, null);
        return new CollectionOutputImpl<>(id, definition);
    }

}
