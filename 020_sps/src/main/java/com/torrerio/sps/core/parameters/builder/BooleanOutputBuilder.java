/*
 * Builds Boolean output parameters. A new BooleanDefinition is paired either with a
 * SingleOutputImpl for one value, or with a collection output made by the interface's
 * collectionOutput default.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.BooleanDefinition;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class BooleanOutputBuilder implements IOutputBuilder<Boolean> {
    @Override
    public Class<Boolean> getType() {
        // This class is the key ParameterFactory stores the builder under, and it is matched after
        // ClassUtils.getWrapperClass is applied to the requested class.
        return Boolean.class;
    }

    @Override
    public <Type extends Boolean> ISingleOutput<Boolean> build(String id, Class<Type> type) {
        ISingleDataDefinition<Boolean> dataDefinition = new BooleanDefinition();
        return new SingleOutputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Boolean> ICollectionOutput<Boolean> buildCollection(String id, Class<Type> type) {
        ISingleDataDefinition<Boolean> dataDefinition = new BooleanDefinition();
        // Output collections carry no raw type, because collectionOutput passes null for it.
        return collectionOutput(id, dataDefinition);
    }
}
