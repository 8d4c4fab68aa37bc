/*
 * Backs the EventUtils proxies. Each proxied call is copied into a bounded queue per listener and
 * replayed later on a shared cached thread pool, so the caller never waits and always gets null.
 * Each handler owns its listeners, keyed by identity hash. The static activeListeners map marks
 * which queues already have a worker draining them, so a new worker starts only when a queue has
 * none. Queued calls then run in the order they were offered.
 */
package com.torrerio.services.event;

import com.torrerio.services.util.MapVisitUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

class ListenerInvokeHandler implements InvocationHandler {

    /**
     * Once a listener has 100 pending calls, further calls are dropped for it, but a worker is
     * still ensured.
     */
    private final static int MAX_LISTENER_QUEUE = 100;

    /**
     * Shared by all handlers, and also used as the lock for queue offers, worker start and worker
     * exit.
     */
    private static Map<Integer, ListenerInfo> activeListeners = new HashMap<Integer, ListenerInfo>();

    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static class InvokeInfo {
        public Method method;
        public Object[] args;

        public InvokeInfo(Method method, Object[] args) {
            this.method = method;
            // A shallow copy, so reusing the caller's array does not alter a queued call.
            this.args = args == null ? null : Arrays.copyOf(args, args.length);
        }
    }

    private static class ListenerInfo {
        private Object listener;

        private Queue<InvokeInfo> invokeQueue = new ConcurrentLinkedQueue<InvokeInfo>();

        public ListenerInfo(Object l) {
            listener = l;
        }
    }

    private static class InvokeThread implements Runnable {

        private ListenerInfo info;

        public InvokeThread(ListenerInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            Queue<InvokeInfo> queue = info.invokeQueue;
            // Taking the first item outside the lock is fine: only this worker polls while its
            // entry is in activeListeners.
            InvokeInfo invoke = queue.poll();
            while (invoke != null) {
                try {
                    // Reflection and listener exceptions are caught and ignored, so the loop moves
                    // on to the next queued call.
                    invoke.method.invoke(info.listener, invoke.args);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (RejectedExecutionException e) {
                    // not handle
                }
                // The final poll and the removal happen under the same lock as the
                // offer-then-check in invoke. A call offered as the queue empties is either picked
                // up here or starts a new worker.
                synchronized (activeListeners) {
                    invoke = queue.poll();
                    if (invoke == null) {
                        activeListeners.remove(System.identityHashCode(info));
                    }
                }
            }
        }
    }

    /**
     * Per handler, keyed by identity hash. Adding the same listener again replaces its
     * ListenerInfo with a fresh queue.
     */
    private Map<Integer, ListenerInfo> listenerInfos = new HashMap<Integer, ListenerInfo>();

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        MapVisitUtils.Visitor<Integer, ListenerInfo> runner = new MapVisitUtils.Visitor<Integer, ListenerInfo>() {

            @Override
            public boolean visit(Integer key, ListenerInfo value) {
                synchronized (activeListeners) {
                    if (value.invokeQueue.size() < MAX_LISTENER_QUEUE) {
                        value.invokeQueue.offer(new InvokeInfo(method, args));
                    }
                    Integer activeKey = System.identityHashCode(value);
                    if (!activeListeners.containsKey(activeKey)) {
                        activeListeners.put(activeKey, value);
                        InvokeThread iThread = new InvokeThread(value);
                        try {
                            // If the pool is shut down, the entry is removed so a later call can
                            // retry. The queued call stays pending.
                            executor.execute(iThread);
                        } catch (RejectedExecutionException e) {
                            activeListeners.remove(activeKey);
                        }
                    }
                }
                return true;
            }
        };

        // Holding this lock stops add and remove from changing the map during the visit. The lock
        // order is listenerInfos, then activeListeners.
        synchronized (listenerInfos) {
            MapVisitUtils.visit(listenerInfos, runner);
        }
        return null;
    }

    public void addListener(Object listener) {
        synchronized (listenerInfos) {
            listenerInfos.put(System.identityHashCode(listener), new ListenerInfo(listener));
        }
    }

    public void remove(Object listener) {
        synchronized (listenerInfos) {
            listenerInfos.remove(System.identityHashCode(listener));
        }
    }

    public static void dispose() {
        // shutdown lets running workers finish. Clearing their queues below makes them stop after
        // their current call.
        executor.shutdown();
        synchronized (activeListeners) {
            MapVisitUtils.Visitor<Integer, ListenerInfo> clearer = new MapVisitUtils.Visitor<Integer, ListenerInfo>() {

                @Override
                public boolean visit(Integer key, ListenerInfo value) {
                    value.invokeQueue.clear();
                    return true;
                }
            };
            MapVisitUtils.visit(activeListeners, clearer);
            activeListeners.clear();
        }
    }

    /**
     * The pool is replaced only after a shutdown, so repeated init calls are harmless.
     */
    public synchronized static void init() {
        if (executor != null && (executor.isShutdown() || executor.isTerminated())) {
            executor = Executors.newCachedThreadPool();
        }
    }

}
