/*
 * The base variable context, tied to the workflow item it belongs to.
 */
package com.torrerio.sps.core.workflow;

public interface IVariableContext {
    IWorkflowItem getWorkflowItem();
}
