/*
 * Member role that stores the function turning an owner's value into this member's value; the
 * setter and getter only store and return the reference.
 */
package com.torrerio.sps.core.inline;

import java.util.function.Function;

public class AbstractInlineParameterMember<T> extends AbstractInlineParameterRole<T>
		implements InlineParameterMember<T> {

	private Function<Object, T> valueSupport;

	public AbstractInlineParameterMember(String name) {
		super(name);
	}

	@Override
	public void setValueSupport(Function<Object, T> valueSupport) {
		this.valueSupport = valueSupport;
	}

	@Override
	public Function<Object, T> getValueSupport() {
		return valueSupport;
	}
}
