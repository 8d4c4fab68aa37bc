/*
 * Single-valued data definition whose value type is reported as String.class.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;

public class StringDefinition extends AbstractDataDefinition<String> implements ISingleDataDefinition<String> {
	public StringDefinition() {
	}

	@Override
	public Class<String> getType() {
		return String.class;
	}


}
