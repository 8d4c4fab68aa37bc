/*
 * Builds output parameters for Java enums. The concrete enum class is handed to
 * JavaEnumDefinition, which backs a SingleOutputImpl or a collection output from collectionOutput
 * with a null raw type.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.JavaEnumDefinition;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class JavaEnumOutputBuilder implements IOutputBuilder<Enum> {
    @Override
    public Class<Enum> getType() {
        // The factory's exact lookup misses concrete enum classes, but Enum.class.isAssignableFrom
        // matches them in its scan, so they end up here.
        return Enum.class;
    }

    @Override
    public <Type extends Enum> ISingleOutput<Enum> build(String id, Class<Type> type) {
        // The definition is built for the requested enum class, not for Enum.
        ISingleDataDefinition<Enum> dataDefinition = new JavaEnumDefinition<>(type);
        return new SingleOutputImpl<>(id, dataDefinition);
    }

    @Override
    public <Type extends Enum> ICollectionOutput<Enum> buildCollection(String id, Class<Type> type) {
        ISingleDataDefinition<Enum> dataDefinition = new JavaEnumDefinition<>(type);
        return collectionOutput(id, dataDefinition);
    }
}
