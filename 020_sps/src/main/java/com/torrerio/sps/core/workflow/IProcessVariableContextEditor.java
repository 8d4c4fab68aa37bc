/*
 * An editing view over a process variable context, letting outputs inherit from inputs or be
 * changed through variable editors.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.workflow.impls.InputReference;

public interface IProcessVariableContextEditor {
    IProcessVariableContext getProcessVariableContext();

    default IProcess getCurrentProcess() {
        // Returns null when no context is set, instead of failing on the chained call.
        return getProcessVariableContext() != null ? getProcessVariableContext().getWorkflowItem().getProcess() : null;
    }

    String getInheritedInput(String inputName);

    IVariableEditor getOutputVariableEditor(String outputName);

    default IReference newInputReference(String inputName) {
        return new InputReference(getCurrentProcess(), inputName);
    }

    void inheritFromInput(String outputName, String inputName);

    void editOutputVariable(String dataKey, IVariableEditor editor);
}
