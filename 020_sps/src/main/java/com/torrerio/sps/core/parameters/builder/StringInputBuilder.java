/*
 * Builds String input parameters. A new StringDefinition backs either a SingleInputImpl with the
 * id, or a collection input made by collectionInput that also keeps the caller's rawType.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;
import com.torrerio.sps.core.parameters.impls.StringDefinition;

public class StringInputBuilder implements IInputBuilder<String> {

    @Override
    public Class<String> getType() {
        return String.class;
    }

    @Override
    public <Type extends String> ISingleInput<String> build(String id, Class<Type> type) {
        // The type argument is not read, so the definition is always a plain StringDefinition.
        StringDefinition definition = new StringDefinition();
        return new SingleInputImpl<>(id, definition);
    }

    @Override
    public <Type extends String> ICollectionInput<String> buildCollection(String id, Class<Type> type, Class rawType) {
        // The collection gets its own element definition, and rawType is kept beside it.
        StringDefinition definition = new StringDefinition();
        return collectionInput(id, definition, rawType);
    }
}
