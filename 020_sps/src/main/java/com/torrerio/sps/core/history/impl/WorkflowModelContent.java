/*
 * Holds a workflow model string as history content; WorkflowHistoryImpl.open records the model
 * this way, and the string is written out and read back unchanged.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.AbstractHistoryContent;

/**
 * 工作流模型。
 * 
 */
public class WorkflowModelContent extends AbstractHistoryContent {

	public final static String TAG = "model";

	private String model;

	public WorkflowModelContent() {
	}

	public WorkflowModelContent(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	@Override
	public String internalContentToString() {
		return model;
	}

	@Override
	public void readContent(String content) {
		this.model = content;
	}

}
