/*
 * Relation between workflow items that also exposes its owning workflow for reading and
 * reassignment.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public interface IWorkflowRelation extends IRelation<IWorkflowItem> {

    void setWorkflow(IWorkflow workflow);

    IWorkflow getWorkflow();
}
