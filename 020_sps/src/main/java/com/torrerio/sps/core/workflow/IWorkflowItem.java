/*
 * A node of a workflow, with an ID, title and description, a back reference to its workflow, a
 * readiness check and a variable context.
 */
package com.torrerio.sps.core.workflow;

public interface IWorkflowItem extends IModelLabelSupport {

    IWorkflow getWorkflow();

    void setWorkflow(IWorkflow workflow);

    String getId();

    void setId(String id);

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    ReadyCheckResult isReady();

    IVariableContext getVariableContext();
}
