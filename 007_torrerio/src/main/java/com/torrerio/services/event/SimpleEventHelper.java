/*
 * Builds standalone event delegates. createDelegate returns a new proxy of a listener interface
 * whose calls are forwarded synchronously, on the caller's thread, to each listener added to it.
 * Each delegate has its own private handler that holds listeners in an identity set, so delegates
 * never share listeners, unlike the per-type proxies of EventUtils. The add, remove and remove-all
 * helpers first check that the object is a proxy backed by this nested handler, and otherwise do
 * nothing.
 */
package com.torrerio.services.event;

import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 事件机制的Helper类，主要用于简化事件的注册
 * 
 * 
 */
public class SimpleEventHelper {

    private SimpleEventHelper() {
    }

    /**
     * Built in the static block from the commontypes resource bundle. It is used only to log
     * reflective call failures at debug level.
     */
    static LocLogger logger;

    static {
        ResourceManager resourceManager = ResourceManager.getCommontypesResource();
        LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
        logger = loggerFactory.getLocLogger(SimpleEventHelper.class);
    }

    /**
     * 创建一个事件监听器接口的代理对象。
     * <p>调用该对象任意方法都将触发所有该事件的监听器的的对应方法，此时返回值为null。</p>
     * <p>请通过 addListener 方法将实现监听接口的对象添加进来。</p>
     * <p>通过 removeListener 可以移除已经添加的监听器</p>
     * 
     * @param clz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T createDelegate(Class<T> clz) {
        // A new handler per call gives each delegate its own listener set.
        return (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[] { clz },
                new ListenerInvokeHandler<T>(clz));
    }

    /**
     * 用于为createDelegate接口创建的事件监听器添加实现。
     * 
     * @param delegate 被添加监听器接口的代理对象，通过createDelegate接口创建的代理对象
     * @param listener 监听器接口实现
     * @return 是否监听成功
     */
    public static <T> boolean addListener(T delegate, T listener) {
        // delegate must not be null, since getClass is called on it.
        if (!Proxy.isProxyClass(delegate.getClass())) {
            return false;
        }

        // 不能订阅自己
        if (System.identityHashCode(delegate) == System.identityHashCode(listener)) {
            return false;
        }
        InvocationHandler invocationHandler = Proxy.getInvocationHandler(delegate);
        // The name here refers to the nested handler class, so a proxy made by EventUtils is
        // rejected.
        if (!(invocationHandler instanceof ListenerInvokeHandler)) {
            return false;
        }
        ListenerInvokeHandler<T> handler = asListenerHandler(invocationHandler);

        // The result is false when the listener is not an instance of the delegate type. Otherwise
        // it is whatever the set's add returns.
        return handler.addListener(listener);
    }

    @SuppressWarnings("unchecked")
    private static <T> ListenerInvokeHandler<T> asListenerHandler(InvocationHandler invocationHandler) {
        return (ListenerInvokeHandler<T>) invocationHandler;
    }

    /**
     * 移除事件监听器，都可以使用createDelegate接口创建的对象进行监听移除
     * 
     * @param delegate
     * @param listener
     */
    public static <T> void removeListener(T delegate, T listener) {
        if (!Proxy.isProxyClass(delegate.getClass())) {
            return;
        }

        InvocationHandler invocationHandler = Proxy.getInvocationHandler(delegate);
        if (!(invocationHandler instanceof ListenerInvokeHandler)) {
            return;
        }
        ListenerInvokeHandler<T> handler = asListenerHandler(invocationHandler);

        handler.removeListener(listener);
    }

    private static class ListenerInvokeHandler<T> implements InvocationHandler {

        private Class<T> delegateType;

        private IdentityHashSet<T> listeners = new IdentityHashSet<T>();

        public ListenerInvokeHandler(Class<T> pClz) {
            delegateType = pClz;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) {
            // Object methods are answered locally instead of being broadcast. equals is identity,
            // and hashCode is the identity hash.
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                if ("toString".equals(name)) {
                    // The result is the interface name, "@", then the proxy's identity hash in
                    // hex.
                    return delegateType.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            IterableUtil.Visitor<T> visitor = new IterableUtil.Visitor<T>() {

                @Override
                public boolean visit(T t) {
                    try {
                        // A failing listener is only logged, and the remaining listeners are still
                        // called in the same pass.
                        method.invoke(t, args);
                    } catch (IllegalArgumentException e) {
                        logger.debug(e.getMessage(), e);
                    } catch (IllegalAccessException e) {
                        logger.debug(e.getMessage(), e);
                    } catch (InvocationTargetException e) {
                        logger.debug(e.getMessage(), e);
                    }
                    // 还是需要继续其它任务
                    return false;
                }
            };
            IterableUtil.iterate(listeners, visitor);
            // Listener return values are discarded.
            return null;
        }

        public boolean addListener(T pListener) {

            try {
                // The generic type is erased, so this runtime cast is the only check that the
                // listener implements the interface.
                T casted = delegateType.cast(pListener);
                return listeners.add(casted);
            } catch (ClassCastException e) {
                // do nothing
                return false;
            }
        }

        public void removeListener(T pListener) {
            listeners.remove(pListener);
        }

        public void removeAllListener() {
            listeners.clear();
        }
    }

    /**
     * 移除所有的事件监听器。
     * 
     * @param delegate
     */
    public static <T> void removeAllListener(T delegate) {
        // Uses the same guards as removeListener: anything that is not one of this helper's
        // delegates is left untouched.
        if (!Proxy.isProxyClass(delegate.getClass())) {
            return;
        }

        InvocationHandler invocationHandler = Proxy.getInvocationHandler(delegate);
        if (!(invocationHandler instanceof ListenerInvokeHandler)) {
            return;
        }

        ListenerInvokeHandler<T> handler = asListenerHandler(invocationHandler);
        handler.removeAllListener();
    }

}
