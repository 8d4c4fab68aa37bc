/*
 * Output counterpart of the enum input builder. For a requested Enum subclass it makes a fresh
 * SmEnumDefinition and wraps it in a SingleOutputImpl, or hands it to the inherited
 * collectionOutput helper, which, unlike the input side, takes no collection type.
 */
package com.torrerio.iobjects.processes.parameters.builder;

import com.torrerio.data.Enum;
import com.torrerio.iobjects.processes.parameters.impls.SmEnumDefinition;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.builder.IOutputBuilder;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;

public class SmEnumOutputBuilder implements IOutputBuilder<Enum> {
	@SuppressWarnings("unchecked")
	@Override
	public Class<Enum> getType() {
		return (Class<Enum>) Enum.class;
	}



	@Override
	public <Type extends Enum> ISingleOutput<Enum> build(String name, Class<Type> type) {
		SmEnumDefinition<Type> smEnumDefinition = new SmEnumDefinition<>(type);
		return new SingleOutputImpl<>(name, smEnumDefinition);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public <Type extends Enum> ICollectionOutput<Enum> buildCollection(String name,
																		Class<Type> type) {
		// The SmEnumDefinition constructor throws IllegalArgumentException here for a null or
		// non-Enum type.
		SmEnumDefinition<Type> smEnumDefinition = new SmEnumDefinition<>(type);
		return collectionOutput(name, smEnumDefinition);
	}


}
