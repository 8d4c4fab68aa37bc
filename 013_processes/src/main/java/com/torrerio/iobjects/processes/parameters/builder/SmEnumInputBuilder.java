/*
 * Supplies process input parameters for Enum subclasses. Each build call wraps a new
 * SmEnumDefinition of the requested type, either in a SingleInputImpl or, for collections, through
 * the inherited collectionInput helper together with the collection type.
 */
package com.torrerio.iobjects.processes.parameters.builder;

import com.torrerio.data.Enum;
import com.torrerio.iobjects.processes.parameters.impls.SmEnumDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.builder.IInputBuilder;
import com.torrerio.sps.core.parameters.impls.SingleInputImpl;

public class SmEnumInputBuilder implements IInputBuilder<Enum> {

	@SuppressWarnings("unchecked")
	@Override
	public Class<Enum> getType() {
		// The raw Enum class literal is cast to Class<Enum>, and the warning suppression covers
		// this unchecked cast.
		return (Class<Enum>) Enum.class;

	}


	@Override
	public <Type extends Enum> ISingleInput<Enum> build(String name, Class<Type> type) {
		SmEnumDefinition<Type> smEnumDefinition = new SmEnumDefinition<>(type);
		return new SingleInputImpl<>(name, smEnumDefinition);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public <Type extends Enum> ICollectionInput<Enum> buildCollection(String name, Class<Type> type,
																	   Class collectionType) {
		SmEnumDefinition<Type> smEnumDefinition = new SmEnumDefinition<>(type);
		return collectionInput(name, smEnumDefinition, collectionType);
	}

}
