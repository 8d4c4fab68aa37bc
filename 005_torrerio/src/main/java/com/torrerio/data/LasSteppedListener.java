/*
 * Callback interface whose onStepped receives a LasSteppedEvent each time progress changes.
 */
package com.torrerio.data;

import java.util.EventListener;

public interface LasSteppedListener extends EventListener {
	/**
	 * 进度改变时触发此方法
	 * @param lasSteppedEvent 包含了进度的信息
	 */
	public void onStepped(LasSteppedEvent lasSteppedEvent);
}
