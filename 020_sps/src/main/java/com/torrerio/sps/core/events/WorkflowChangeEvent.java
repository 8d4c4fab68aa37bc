package com.torrerio.sps.core.events;

import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.EventObject;

/**
 * 工作流变更事件
 */
public class WorkflowChangeEvent extends EventObject {
	/**
	 * 无
	 */
	public static final int NOTHING = 0;
	/**
	 * 添加
	 */
	public static final int ADDING = 1;
	/**
	 * 已添加
	 */
	public static final int ADDED = 2;
	/**
	 * 删除
	 */
	public static final int REMOVING = 3;
	/**
	 * 已删除
	 */
	public static final int REMOVED = 4;

	/**
	 * Holds one of the constants above; any other int is accepted unchecked.
	 */
	private int type = NOTHING;
	private IWorkflow workflow;
	private IWorkflowItem item;

	/**
	 * 构造方法
	 *
	 * @param source
	 *            工作流
	 * @param type
	 *            事件发生类型
	 * @param workflowItem
	 *            被变更的工作流项目
	 */
	public WorkflowChangeEvent(IWorkflow source, int type, IWorkflowItem workflowItem) {
		// The workflow is both the EventObject source and the workflow field, so it must not be
		// null.
		super(source);
		this.workflow = source;
		this.type = type;
		this.item = workflowItem;
	}

	/**
	 * 获取执行类型
	 *
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取工作流项目
	 *
	 * @return
	 */
	public IWorkflowItem getItem() {
		return item;
	}

	/**
	 * 获取触发事件的工作流
	 * 
	 * @return
	 */
	public IWorkflow getWorkflow() {
		return workflow;
	}
}
