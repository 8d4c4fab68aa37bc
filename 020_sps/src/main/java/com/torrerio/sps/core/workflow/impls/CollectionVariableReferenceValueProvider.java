/*
 * Read-only collection provider over a collection variable's members: size reads the variable's
 * size reference, and getItem wraps the member at that index in a VariableReferenceValueProvider.
 * Members are read on each call, so changes to the variable show up without rebuilding the
 * provider. The add, remove and indexOf methods throw UnsupportedOperationException.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IVariable;

public class CollectionVariableReferenceValueProvider<T> implements ICollectionValueProvider<T> {

	private final ICollectionDataDefinition<T> dataDefinition;
	private final ICollectionVariable<T> variable;

	public CollectionVariableReferenceValueProvider(ICollectionDataDefinition<T> dataDefinition,
			ICollectionVariable<T> variable) {
		this.dataDefinition = dataDefinition;
		this.variable = variable;
	}

	@Override
	public ICollectionDataDefinition<T> getDataDefinition() {
		return dataDefinition;
	}

	@Override
	public int size() {
		// With CollectionVariableImpl this is the live member count, whether or not the size
		// reference reports itself ready.
		return variable.size().getReference().getRefValue();
	}

	@Override
	public void addItem(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addItem(T o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeItem(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeItem(T o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int indexOf(T o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int indexOf(ISingleValueProvider<T> item) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ISingleValueProvider<T> getItem(int index) {
		IVariable<T>[] items = variable.getVariables();

		// Indices outside 0 to length - 1 return null; otherwise a new wrapper is built on each
		// call.
		if (index < 0 || index > (items.length - 1)) {
			return null;
		}

		IVariable<T> item = items[index];
		return new VariableReferenceValueProvider<>(item.getDataDefinition(), item);
	}

}
