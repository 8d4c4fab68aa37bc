package com.torrerio.sps.core.events;

import java.util.EventListener;

/**
 * 工作流运行监听器
 */
public interface WorkflowRunningListener extends EventListener {
	/**
	 * 监听回调方法
	 * 
	 * @param event
	 *            工作流执行事件
	 */
	void running(WorkflowRunningEvent event);
}
