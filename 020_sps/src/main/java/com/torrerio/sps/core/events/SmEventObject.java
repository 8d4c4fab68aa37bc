package com.torrerio.sps.core.events;

import java.util.EventObject;

/**
 * 自定义事件对象基类
 */
public class SmEventObject extends EventObject {

	/**
	 * 构造方法
	 *
	 * @param source
	 *            源
	 */
	public SmEventObject(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
