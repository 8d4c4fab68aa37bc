/*
 * Base workflow item that carries labels, a title, a description and an id kept unique within its
 * workflow's model. setId asks the model for an available id and then tells the model to refresh
 * this item; without a workflow or model, the id is stored as given.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public abstract class AbstractWorkflowItem extends AbstractModelLabelSupport implements IWorkflowItem {

	private IWorkflow workflow;
	private String id;
	protected String title;
	protected String description;

	@Override
	public IWorkflow getWorkflow() {
		return workflow;
	}

	@Override
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		// Setting the current id again returns early, so the model is neither asked for a new id
		// nor told to refresh.
		if (StringUtils.stringEquals(id, getId(), false)) {
			return;
		}

		this.id = toAvailableId(id);
		// The refresh runs after the field is assigned, so the model reads the new id from this
		// item.
		Optional.ofNullable(workflow).map(IWorkflow::getModel).ifPresent(model -> model.refreshItemId(this));
	}

	private String toAvailableId(String id) {
		return Optional.ofNullable(workflow).map(IWorkflow::getModel).map(model -> model.getAvailableId(id))
				.orElse(id);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

}
