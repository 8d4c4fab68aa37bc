/*
 * Builds string-typed outputs, single or collection, each backed by a new StringDefinition, so no
 * two outputs share one definition.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;
import com.torrerio.sps.core.parameters.impls.StringDefinition;

public class StringOutputBuilder implements IOutputBuilder<String> {
    @Override
    public Class<String> getType() {
        return String.class;
    }

    @Override
    public <Type extends String> ISingleOutput<String> build(String title, Class<Type> clazz) {
        // The clazz argument does not change the result; every call gets a new StringDefinition
        // whatever String subtype is passed.
        StringDefinition dataDef = new StringDefinition();
        return new SingleOutputImpl<>(title, dataDef);
    }

    @Override
    public <Type extends String> ICollectionOutput<String> buildCollection(String title, Class<Type> clazz) {
        // Hands a new StringDefinition for the items to the interface's collectionOutput helper.
        return collectionOutput(title, new StringDefinition());
    }
}
