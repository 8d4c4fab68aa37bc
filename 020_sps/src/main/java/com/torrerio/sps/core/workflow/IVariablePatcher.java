/*
 * A change set for a variable, carrying its source variable and an owner.
 */
package com.torrerio.sps.core.workflow;

public interface IVariablePatcher<T> {

    IWorkflowItem getOwner();

    void setOwner(IWorkflowItem owner);

    IVariable<T> getSource();
}
