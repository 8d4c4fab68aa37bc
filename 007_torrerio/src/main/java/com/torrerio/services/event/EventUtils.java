/*
 * Keeps one shared proxy per listener interface, created lazily and cached in a static map. Its
 * ListenerInvokeHandler hands each call to every registered listener asynchronously. All map
 * access goes through synchronized static methods, so each type gets one proxy. init and dipose
 * restart and shut down the handler's shared executor.
 */
package com.torrerio.services.event;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于扩展事件监听和通知机制
 * 
 */

public final class EventUtils {

    private EventUtils() {
    }

    /**
     * Keyed by interface class. The map is never cleared, so proxies and their listeners outlive
     * dipose.
     */
    private static Map<Class<?>, Object> listenerDelegates = new HashMap<Class<?>, Object>();

    /**
     * 添加事件监听器
     * 
     * @param eventType
     * @param listener
     */
    public static synchronized <T> void registerEventListener(Class<T> eventType, T listener) {
        // Non-interface types are ignored silently because Proxy can only implement interfaces.
        if (eventType.isInterface()) {
            // getDelegate creates the proxy if needed, so listeners can register before any event
            // is fired. The cast holds because every cached proxy uses ListenerInvokeHandler.
            ListenerInvokeHandler listenerHandler = (ListenerInvokeHandler) Proxy.getInvocationHandler(getDelegate(eventType));
            listenerHandler.addListener(listener);
        }
    }

    /**
     * 移除事件监听器
     * 
     * @param eventType
     * @param listener
     */
    public static synchronized <T> void removeListener(Class<T> eventType, T listener) {
        if (eventType.isInterface()) {
            ListenerInvokeHandler listenerHandler = (ListenerInvokeHandler) Proxy.getInvocationHandler(getDelegate(eventType));
            listenerHandler.remove(listener);
        }
    }

    /**
     * 根据事件类型获取通知处理程序
     * 
     * @param eventType 事件类型，必须是接口
     * @return 通知处理程序
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getDelegate(Class<T> eventType) {
        T delegate = null;
        if (!listenerDelegates.containsKey(eventType)) {
            // The context class loader must be able to see eventType.
            delegate = (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                    new Class[] { eventType }, new ListenerInvokeHandler());
            listenerDelegates.put(eventType, delegate);
        } else {
            delegate = (T) listenerDelegates.get(eventType);
        }
        return delegate;
    }

    /**
     * Registered listeners stay in place. Until init runs, new events are queued but no worker is
     * started for them.
     */
    public static void dipose() {
        ListenerInvokeHandler.dispose();
    }

    public static void init() {
        ListenerInvokeHandler.init();
    }
}
