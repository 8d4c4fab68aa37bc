/*
 * Builds Double input parameters, each backed by a new DoubleDefinition. The result is either a
 * single input or, through collectionInput, a collection input that also keeps the caller's
 * rawType.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.DoubleDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class DoubleInputBuilder implements IInputBuilder<Double> {
    @Override
    public Class<Double> getType() {
        return Double.class;
    }

    @Override
    public <Type extends Double> ISingleInput<Double> build(String id, Class<Type> type) {
        // The type argument is not read, so the definition is always a plain DoubleDefinition.
        DoubleDefinition definition = new DoubleDefinition();
        return new SingleInputImpl<>(id, definition);
    }

    @Override
    public <Type extends Double> ICollectionInput<Double> buildCollection(String id, Class<Type> type, Class  rawType) {
        // A separate definition is made per call, so single and collection parameters never share
        // one.
        DoubleDefinition definition = new DoubleDefinition();
        return collectionInput(id, definition, rawType);
    }
}
