/*
 * Builds Float input parameters. Each call creates a FloatDefinition and gives it either to a
 * SingleInputImpl with the id, or to collectionInput together with the caller's rawType.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.FloatDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class FloatInputBuilder implements IInputBuilder<Float> {
    @Override
    public Class<Float> getType() {
        return Float.class;
    }

    @Override
    public <Type extends Float> ISingleInput<Float> build(String id, Class<Type> type) {
        // The type argument is not read; the definition alone fixes the element handling.
        ISingleDataDefinition<Float> dataDefinition = new FloatDefinition();
        ISingleInput<Float> readonlyProvider = new SingleInputImpl<>(id, dataDefinition);
        return readonlyProvider;
    }

    @Override
    public <Type extends Float> ICollectionInput<Float> buildCollection(String id, Class<Type> type, Class rawType) {
        // A fresh definition per call means that single and collection parameters never share a
        // definition instance.
        ISingleDataDefinition<Float> dataDefinition = new FloatDefinition();

        // rawType is stored in the collection definition next to the element definition.
        return collectionInput(id, dataDefinition, rawType);
    }
}
