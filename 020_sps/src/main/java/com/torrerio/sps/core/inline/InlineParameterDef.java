/*
 * Describes a value type: its class, an optional property type, and members looked up by name.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.parameters.IDataProperty;

public interface InlineParameterDef<T> {
	Class<T> getType();
	Class<? extends IDataProperty> getPropertyType();
	InlineParameterMember<?>[] getMembers();
	InlineParameterMember<?> getMember(String member);
}
