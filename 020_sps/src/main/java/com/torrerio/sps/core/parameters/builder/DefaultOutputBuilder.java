/*
 * Fallback output builder that ParameterFactory creates when no registered output builder's key
 * matches. A DefaultSingleDataDefinition built from the requested class backs either a
 * SingleOutputImpl or, through collectionOutput, a collection output whose raw type is null.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.DefaultSingleDataDefinition;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class DefaultOutputBuilder implements IOutputBuilder<Object> {
    @Override
    public Class<Object> getType() {
        // If this builder is registered with ParameterFactory, the Object.class key makes it match
        // any class in the factory's assignability scan.
        return Object.class;
    }

    @Override
    public <Type> ISingleOutput<Object> build(String id, Class<Type> type) {
        // 默认构建器返回默认定义
        ISingleDataDefinition<Object> definition = new DefaultSingleDataDefinition(type);
        // The definition records type, so the Object-typed output still knows the class it was
        // built for.
        ISingleOutput<Object> singleOutput = new SingleOutputImpl<>(id, definition);
        return singleOutput;
    }

    @Override
    public <Type> ICollectionOutput<Object> buildCollection(String id, Class<Type> type) {
        ISingleDataDefinition<Object> definition = new DefaultSingleDataDefinition(type);
        // Unlike the input side, no raw type is taken here; collectionOutput passes null.
        return collectionOutput(id, definition);
    }
}
