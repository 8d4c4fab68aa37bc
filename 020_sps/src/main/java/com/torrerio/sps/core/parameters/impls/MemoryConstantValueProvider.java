/*
 * Supplies a fixed, already typed value held in memory, together with an optional text form;
 * nothing is converted or recomputed.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;

public class MemoryConstantValueProvider<T> extends AbstractValueProvider<T> {
	private final T value;
	private final ISingleDataDefinition<T> dataDefinition;
	private final String textValue;

	public MemoryConstantValueProvider(ISingleDataDefinition<T> dataDefinition, T value) {
		// Uses an empty text form when none is given.
		this(dataDefinition, value, "");
	}

	public MemoryConstantValueProvider(ISingleDataDefinition<T> dataDefinition, T value, String textValue) {
		// Null values are refused here, and the final field never changes, so isReady returns true
		// for every instance.
		if (value == null) {
			throw new NullPointerException("value can not be null.");
		}
		this.dataDefinition = dataDefinition;
		this.value = value;
		this.textValue = textValue;
	}

	@Override
	public ISingleDataDefinition<T> getDataDefinition() {
		return this.dataDefinition;
	}

	@Override
	public boolean isReady() {
		if (value != null) {
			return true;
		}
		return false;
	}

	@Override
	protected T innerGetValue() {
		return this.value;
	}

	@Override
	public String getTextValue() {
		return this.textValue;
	}

}
