/*
 * A null-object workflow history that WorkflowHistoryManager hands out while recording is
 * disabled. Every process-history factory and lookup returns the shared empty process history
 * instead of null, so callers need no null checks. isSuccessful reports false, and a single
 * instance is created lazily.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.workflow.IProcessItem;

/**
 * 空的工作流历史记录,所有动作不做任何处理
 */
class EmptyWorkflowHistory extends AbstractWorkflowHistory {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private volatile static IWorkflowHistory instance;

	@Override
	public String getWorkflowName() {
		return "";
	}

	@Override
	public IProcessHistory newProcessHistory(IProcessItem processItem) {
		return EmptyProcessHistory.getInstance();
	}

	@Override
	public IProcessHistory newProcessHistory(String threadName) {
		return EmptyProcessHistory.getInstance();
	}

	@Override
	public IProcessHistory newProcessHistory(String threadName, HeaderContent headerContent) {
		return EmptyProcessHistory.getInstance();
	}

	@Override
	public IProcessHistory getProcessHistory(String nameSpace) {
		return EmptyProcessHistory.getInstance();
	}

	@Override
	public IProcessHistory getProcessHistoryByThreadName(String threadName) {
		return EmptyProcessHistory.getInstance();
	}

	/**
	 * An empty history never counts as a successful run.
	 */
	@Override
	public boolean isSuccessful() {
		return false;
	}

	@Override
	public String getId() {
		return "";
	}

	static IWorkflowHistory getInstance() {
		if (instance == null) {
			synchronized (EmptyWorkflowHistory.class) {
				if (instance == null) {
					instance = new EmptyWorkflowHistory();
				}
			}
		}
		return instance;
	}
}
