package com.torrerio.sps.impl.annotated;

import java.util.EventListener;

/**
 *
 * AnnotatedRunningListener
 */
public interface AnnotatedRunningListener extends EventListener {
	/**
	 * 运行事件
	 * 继承event listener，并设置用于运行event的接口。
	 *
	 * @param e 传入的event
	 */
	void running(AnnotatedRunningEvent e);
}
