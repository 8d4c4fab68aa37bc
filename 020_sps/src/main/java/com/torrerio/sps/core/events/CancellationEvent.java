/*
 * Event with a mutable cancel flag: a listener can set it, and the code that fired the event can
 * read it afterwards.
 */
package com.torrerio.sps.core.events;

import java.util.EventObject;

/**
 * 取消事件
 */
public class CancellationEvent extends EventObject {
	private boolean cancel = false;

	public CancellationEvent(Object source, boolean isCancel) {
		super(source);
		this.cancel = isCancel;
	}

	/**
	 * 是否取消
	 *
	 * @return
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 设置取消
	 *
	 * @param isCancel
	 */
	public void setCancel(boolean isCancel) {
		this.cancel = isCancel;
	}

}
