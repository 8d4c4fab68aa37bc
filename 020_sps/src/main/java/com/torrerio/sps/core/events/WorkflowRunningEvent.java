/*
 * Cancellable event fired with a workflow executor and a running report; listeners get progress
 * from the report.
 */
package com.torrerio.sps.core.events;

import com.torrerio.sps.core.executor.IWorkflowExecutor;
import com.torrerio.sps.core.executor.IWorkflowRunningReport;

/**
 * 工作流执行事件
 */
public class WorkflowRunningEvent extends CancellationEvent {
	private IWorkflowExecutor executor;
	
	private IWorkflowRunningReport report;
	
	/**
	 * 构造方法
	 *
	 * @param executor
	 *            工作流执行器
	 * @param report
	 *            任务运行快照
	 */
	public WorkflowRunningEvent(IWorkflowExecutor executor, IWorkflowRunningReport report) {
		// The executor is the event source, and the cancel flag starts false.
		super(executor, false);
		this.executor = executor;
		this.report = report;
	}
	
	/**
	 * 返回工作流执行器
	 * 
	 * @return
	 */
	public IWorkflowExecutor getExecutor() {
		return executor;
	}
	
	/**
	 * 获取此时此刻执行的快照
	 * 
	 * @return 快照
	 */
	public IWorkflowRunningReport getSnapshot() {
		return report;
	}
	
	/**
	 * 获取进度
	 * 
	 * @return 进度
	 */
	public int getProgress() {
		// Reads the report on each call, so it reflects whatever the report holds now.
		return report.getProgress();
	}
}
