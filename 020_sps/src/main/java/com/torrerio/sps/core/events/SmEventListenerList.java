package com.torrerio.sps.core.events;

import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.event.EventListenerList;

/**
 * 自定义EventListener列表类
 */
public class SmEventListenerList {
	/**
	 * Holds pairs of listener class and instance; adding the same listener twice keeps two
	 * entries.
	 */
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * 全局监听装载列表中添加一个项目
	 *
	 * @param t
	 *            事件项目类型
	 * @param listener
	 *            事件监听器
	 */
	public <T extends EventListener> void addListener(Class<T> t, T listener) {
		listeners.add(t, listener);
	}

	/**
	 * 删除一个项目
	 *
	 * @param t
	 *            事件项目类型
	 * @param listener
	 *            事件监听器
	 */
	public <T extends EventListener> void removeListener(Class<T> t, T listener) {
		listeners.remove(t, listener);
	}

	/**
	 * 触发事件
	 *
	 * @param t
	 *            监听器
	 * @param e
	 *            事件
	 */
	@SuppressWarnings("unchecked")
	public <TEvent extends EventObject, TListener extends EventListener> void fireAction(Class<TListener> t,
			TEvent e) {
		Object[] listeners = this.listeners.getListenerList();
		// The array holds class/listener pairs, walked from the last added to the first; the class
		// must match exactly, not by subtype.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == t) {
				try {
					invokeListener((EventListener) listeners[i + 1], e);
				} catch (Exception error) {
					LoggerUtils.error(SmEventListenerList.class, error);
				}
			}
		}
	}

	/**
	 * 调用监听方法
	 *
	 * @param listener
	 *            监听器
	 * @param object
	 *            事件
	 */
	private void invokeListener(EventListener listener, EventObject object) {
		Optional.ofNullable(listener).ifPresent(l -> {
			// Picks the first public method that takes exactly the event's
			// runtime class; getMethods order is unspecified, and with no match the listener is
			// skipped.
			Optional<Method> mtd = Stream.of(l.getClass().getMethods()).filter(m -> m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0].equals(object.getClass()))
					.findFirst();
			Optional.ofNullable(mtd.orElse(null)).ifPresent(m -> {
				try {
					m.setAccessible(true);
					m.invoke(l, object);
				} catch (IllegalAccessException | InvocationTargetException error) {
					LoggerUtils.error(SmEventListenerList.class, error);
				}
			});
		});
	}
}
