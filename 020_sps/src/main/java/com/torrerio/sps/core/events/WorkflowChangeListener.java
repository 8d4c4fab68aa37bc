package com.torrerio.sps.core.events;

import java.util.EventListener;

/**
 * 工作流变更事件监听
 */
public interface WorkflowChangeListener extends EventListener {
	/**
	 * 工作流变更触发
	 * 
	 * @param event 工作流变更需要传递的事件数据
	 */
	void workflowChange(WorkflowChangeEvent event);
}
