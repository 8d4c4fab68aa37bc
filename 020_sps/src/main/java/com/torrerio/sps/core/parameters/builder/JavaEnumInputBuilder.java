/*
 * Builds input parameters for Java enums. It is registered under Enum.class, so a concrete enum
 * class reaches it through ParameterFactory's assignability scan. The concrete class is passed
 * into JavaEnumDefinition for single and collection inputs alike.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.JavaEnumDefinition;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class JavaEnumInputBuilder implements IInputBuilder<Enum> {
    @Override
    public Class<Enum> getType() {
        return Enum.class;
    }

    @Override
    public <Type extends Enum> ISingleInput<Enum> build(String id, Class<Type> type) {
        // Unlike the number builders, type is used here: the definition is made for the concrete
        // enum class requested, not for Enum.
        ISingleDataDefinition<Enum> dataDefinition = new JavaEnumDefinition<>(type);
        return new SingleInputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Enum> ICollectionInput<Enum> buildCollection(String id, Class<Type> type, Class rawType) {
        ISingleDataDefinition<Enum> dataDefinition = new JavaEnumDefinition<>(type);
        // The collection keeps rawType, and its element definition carries the same concrete enum
        // class.
        return collectionInput(id, dataDefinition, rawType);
    }
}
