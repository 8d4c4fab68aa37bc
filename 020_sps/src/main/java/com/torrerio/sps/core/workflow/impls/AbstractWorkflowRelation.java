/*
 * Directed link between two workflow items: the endpoints are fixed at construction, and the
 * owning workflow can be given then or attached later through setWorkflow.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public abstract class AbstractWorkflowRelation implements IWorkflowRelation {

	private IWorkflow workflow;
	private IWorkflowItem from;
	private IWorkflowItem to;

	public AbstractWorkflowRelation(IWorkflowItem from, IWorkflowItem to) {
		// Leaves the workflow null until setWorkflow is called.
		this(null, from, to);
	}

	public AbstractWorkflowRelation(IWorkflow workflow, IWorkflowItem from, IWorkflowItem to) {
		this.workflow = workflow;
		this.from = from;
		this.to = to;
	}

	@Override
	public IWorkflow getWorkflow() {
		return workflow;
	}

	@Override
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public IWorkflowItem getFrom() {
		return from;
	}

	@Override
	public IWorkflowItem getTo() {
		return to;
	}

}
