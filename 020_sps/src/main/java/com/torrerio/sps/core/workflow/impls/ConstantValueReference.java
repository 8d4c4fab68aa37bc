/*
 * Reference that always yields the value given at construction; it reports ready only when that
 * value is non-null, yet getRefValue returns the value, null included, either way.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IReference;

public class ConstantValueReference<T> implements IReference<T> {

	private final T constantValue;

	public ConstantValueReference(T constantValue) {
		super();
		this.constantValue = constantValue;
	}

	public T getConstantValue() {
		return constantValue;
	}

	@Override
	public boolean isValueReady() {
		if (constantValue != null) {
			return true;
		}
		return false;
	}

	@Override
	public T getRefValue() {
		return constantValue;
	}

}
