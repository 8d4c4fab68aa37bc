/*
 * Keeps one executing flag per task name in a shared static map, so callers can claim a name
 * atomically and later release or forget it.
 */
package com.torrerio.imageservice.job.commontypes;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务的状态描述
 */
public class AsyncTaskStatus {

    /**
     * 异步执行的标志
     */
    public AtomicBoolean isExecuting = new AtomicBoolean(false);

    private static ConcurrentMap<String, AsyncTaskStatus> statusMap = new ConcurrentHashMap<>();

    public static AsyncTaskStatus get(String name) {
        return statusMap.computeIfAbsent(name, k -> new AsyncTaskStatus());
    }

    /**
     * Returns true only for the caller that flips the flag from false to true; another call before
     * stop returns false.
     */
    public static boolean AsyncTaskExecuting(String name) {
        AsyncTaskStatus status = AsyncTaskStatus.get(name);
        return status.isExecuting.compareAndSet(false, true);
    }

    public static void stop(String name) {
        get(name).isExecuting.set(false);
    }

    public static void remove(String name) {
        statusMap.remove(name);
    }
}
