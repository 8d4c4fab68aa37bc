/*
 * Collects changes for a collection variable. newVariable creates item variables from the source's
 * item definition and stores them. An optional base patcher, built on a temporary item variable,
 * carries one change meant for every member. CollectionVariableImpl.update merges the stored
 * variables as members first, then applies the base patcher to each member.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CollectionPatcher<T> extends AbstractVariablePatcher<T> {

	private IVariablePatcher<T> basePatcher;
	/**
	 * Filled by newVariable and emptied only by clear; getVariables hands out the contents as a
	 * new array.
	 */
	private List<IVariable<T>> variables = new ArrayList<>();

	public CollectionPatcher(ICollectionVariable<T> source) {
		super(source);
	}

	private IVariablePatcher<T> createBasePatcher() {
		// The patcher comes from a temporary variable with a random UUID name, built on the item
		// definition of the source's collection definition.
		return Optional.ofNullable(getSource())
				.map(source -> ((ICollectionDataDefinition<T>) source.getDataDefinition()).getItemDefinition()).map(
				dd -> ProcessManager.getVariableFactoryManager().<T>createVariable(UUID.randomUUID().toString(), dd))
				.map(IVariable::newPatcher).orElse(null);
	}

	public IVariablePatcher<T> newBaseItemPatcher() {
		// Each call replaces the previous base patcher; getBasePatcher returns null before the
		// first call, and also when the source is null or no variable could be created.
		this.basePatcher = createBasePatcher();
		return this.basePatcher;
	}

	public IVariablePatcher<T> getBasePatcher() {
		return this.basePatcher;
	}

	public IVariable<T> newVariable(String variableName, T value) {
		IVariable<T> variable = ProcessManager.getVariableFactoryManager().createVariable(variableName,
				((ICollectionDataDefinition<T>) getSource().getDataDefinition()).getItemDefinition());

		// If the factory cannot create a variable for the item definition, nothing is stored and
		// null is returned.
		if (variable == null) {
			return null;
		}

		variable.setValue(value);
		variables.add(variable);
		return variable;
	}

	@SuppressWarnings("unchecked")
	public IVariable<T> newVariable(String variableName) {
		return newVariable(variableName, null);
	}

	@SuppressWarnings("unchecked")
	public IVariable<T>[] getVariables() {
		return variables.toArray(new IVariable[0]);
	}

	public void clear() {
		this.variables.clear();
	}

}
