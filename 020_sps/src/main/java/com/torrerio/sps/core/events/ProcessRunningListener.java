package com.torrerio.sps.core.events;

import java.util.EventListener;

/**
 * 流程运行记录监听器
 */
@FunctionalInterface
public interface ProcessRunningListener extends EventListener {
	/**
	 * 流程运行记录事件回调方法
	 *
	 * @param event
	 *            流程运行记录事件
	 */
	void running(ProcessRunningEvent event);
}
