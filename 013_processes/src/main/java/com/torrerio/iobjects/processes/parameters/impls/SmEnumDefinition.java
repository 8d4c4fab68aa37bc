/*
 * Enum parameter definition whose items come from SmEnumUtils for the given Enum subclass; a null
 * or non-Enum type raises IllegalArgumentException, and the first item, if any, becomes the
 * default.
 */
package com.torrerio.iobjects.processes.parameters.impls;

import com.torrerio.data.Enum;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.impls.AbstractEnumDefinition;

import java.util.Arrays;

@SuppressWarnings("rawtypes")
public class SmEnumDefinition<T extends Enum> extends AbstractEnumDefinition {
	public SmEnumDefinition(Class<T> type) {
		super(Optional.ofNullable(type).filter(Enum.class::isAssignableFrom).orElseThrow(IllegalArgumentException::new));
		items = Arrays.asList(SmEnumUtils.getEnumItems(type));
		if (items.size() > 0) {
			this.defaultValue = items.get(0);
		}
	}
}
