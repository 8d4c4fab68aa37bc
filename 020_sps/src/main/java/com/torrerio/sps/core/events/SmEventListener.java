/*
 * Generic listener whose single callback receives an event of type T.
 */
package com.torrerio.sps.core.events;

import java.util.EventListener;

/**
 * SM的EventListener Views和业务直接通信的唯一方式。对于所有相关的接口都用自动查找扫描Listener的方法
 */
public interface SmEventListener<T extends SmEventObject> extends EventListener {
	void smAction(T smEvent);
}
