package com.torrerio.sps.core.workflow;

/**
 * <p>工作流中的组元素，包含一组流程项。</p>
 * 
 */
public interface IGroupItem extends IWorkflowItem {
	/**
	 * 获得组的项
	 * @return 组内项数组
	 */
	IWorkflowItem[] getItems();

	/**
	* 添加组内项
	* @param item 组内项
	* @return 是否添加成功
 	*/
	boolean addItem(IWorkflowItem item);

	/**
	 * 移除组内项
	 * @param item 组内项
	 * @return 是否移除成功
	 */
	boolean removeItem(IWorkflowItem item);
}
