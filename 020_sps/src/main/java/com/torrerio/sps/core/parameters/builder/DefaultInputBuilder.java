/*
 * Fallback input builder that ParameterFactory creates when no registered builder's key matches
 * the requested class. It hands that class to DefaultSingleDataDefinition, so the definition
 * records the real element type even though the parameter itself is typed as Object.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.DefaultSingleDataDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

/**
 * 无法适配时默认的输入构建器
 */
public class DefaultInputBuilder implements IInputBuilder<Object> {

    @Override
    public Class<Object> getType() {
        return Object.class;
    }

    @Override
    public <Type> ISingleInput<Object> build(String id, Class<Type> type) {
        // type can be any class here, including ones that no registered builder handles.
        ISingleDataDefinition<Object> definition = new DefaultSingleDataDefinition(type);
        return new SingleInputImpl<>(id, definition);
    }

    @Override
    public <Type> ICollectionInput<Object> buildCollection(String id, Class<Type> type, Class rawType) {
        ISingleDataDefinition<Object> definition = new DefaultSingleDataDefinition(type);
        // This uses the same kind of definition as build, and keeps rawType for the collection
        // definition.
        return collectionInput(id, definition, rawType);
    }
}
