/*
 * Adapts a variable's reference into a value provider, with the data definition supplied
 * separately at construction. Readiness requires a non-null variable and reference and a reference
 * reporting its value ready. innerGetValue returns null until then and afterwards returns whatever
 * the reference currently yields, so the value is read on each call.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IPreservableValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.workflow.IVariable;

public class VariableReferenceValueProvider<T> extends AbstractValueProvider<T>
		implements IPreservableValueProvider<T> {
	private final IDataDefinition<T> dataDefinition;
	private final IVariable<T> variable;

	public VariableReferenceValueProvider(IDataDefinition<T> dataDefinition, IVariable<T> variable) {
		super();
		this.dataDefinition = dataDefinition;
		this.variable = variable;
	}

	@Override
	public ISingleDataDefinition<T> getDataDefinition() {
		return (ISingleDataDefinition<T>) dataDefinition;
	}

	public IVariable<T> getVariable() {
		return variable;
	}

	@Override
	public boolean isReady() {
		return variable != null && variable.getReference() != null && variable.getReference().isValueReady();
	}

	@Override
	protected T innerGetValue() {
		if (!isReady()) {
			return null;
		}

		return variable.getReference().getRefValue();
	}

}
