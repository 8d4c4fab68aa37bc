/*
 * A variable context for a process item, holding input and output variables that are each looked
 * up and added by parameter name.
 */
package com.torrerio.sps.core.workflow;

public interface IProcessVariableContext extends IVariableContext {
    @Override
    IProcessItem getWorkflowItem();

    IVariable getInputVariable(String inputName);

    IVariable getOutputVariable(String outputName);

    IVariable[] getInputVariables();

    IVariable[] getOutputVariables();

    void addInputVariable(String inputName, IVariable inputVariable);

    void addOutputVariable(String outputName, IVariable outputVariable);

}
