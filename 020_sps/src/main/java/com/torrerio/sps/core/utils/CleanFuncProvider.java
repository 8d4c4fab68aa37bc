/*
 * Keeps a registry of cleanup callbacks grouped by string key and runs them on demand, for one key
 * or for all keys, either directly or from a background task. Every callback goes through
 * callCleanFunc, which logs and swallows anything it throws, so one failing callback does not stop
 * the rest. A single volatile flag, guarded by the synchronized async entry point, lets only one
 * background cleanup run at a time and is exposed through isCleaning.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.lang.func.VoidFunc0;

import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * 清理函数的提供者
 *
 */
public class CleanFuncProvider {

    private CleanFuncProvider() {

    }

    /**
     * Concurrent map of copy-on-write lists, so callbacks can be added from other threads while a
     * list is being iterated without raising ConcurrentModificationException.
     */
    private static Map<String, List<VoidFunc0>> cleanFuncMap = new ConcurrentHashMap<>();

    /**
     * 调用全部的清理函数，此方法将忽略所有的异常。
     */
    public static void invokeAll() {
        // Callbacks are run but not removed, so calling this again runs them again.
        cleanFuncMap.values().forEach(list -> list.forEach(CleanFuncProvider::callCleanFunc));
    }

    /**
     * 为某个键添加清理函数
     *
     * @param key       键
     * @param cleanFunc 清理函数
     */
    public static void addCleanFunc(String key, VoidFunc0 cleanFunc) {
        // A key's list is created on its first registration; later callbacks for the same key are
        // appended and run in registration order.
        cleanFuncMap.computeIfAbsent(key, s -> new CopyOnWriteArrayList<>()).add(cleanFunc);
    }

    /**
     * 移除某个键的所有清理函数
     *
     * @param key 键
     */
    public static void removeCleanFunc(String key) {
        cleanFuncMap.remove(key);
    }

    /**
     * 调用某个键的清理函数，此方法将忽略所有的异常。
     *
     * @param key 键
     */
    public static void invokeCleanFunc(String key) {
        List<VoidFunc0> funcs = cleanFuncMap.get(key);
        if (funcs != null) {
            funcs.forEach(CleanFuncProvider::callCleanFunc);
        }
    }

    private static volatile boolean cleaning = false;

    /**
     * 获取当前是否是清理状态
     *
     * @return
     */
    public static boolean isCleaning() {
        return cleaning;
    }

    /**
     * 异步方法，等待 condition 为 true 后调用清理函数，结束后将内部标志位重置为false
     *
     * @param key
     * @param condition
     */
    public static synchronized void invokeCleanFuncAsyn(String key, Supplier<Boolean> condition) {
        // A call that arrives while a cleanup is pending or running returns at once; the request
        // is dropped, not queued.
        if (cleaning) {
            return;
        }
        // Set before the task is submitted, so isCleaning is already true when this method
        // returns.
        cleaning = true;
        CompletableFuture.runAsync(() -> {
            try {
                // The pool thread spins without sleeping until condition returns true.
                while (!condition.get()) {
                    //这里是个自旋
                }
                invokeCleanFunc(key);
            } finally {
                // Reset in finally, so the flag is cleared even when the condition or the lookup
                // throws and later requests are not blocked for good.
                cleaning = false;
            }
        });
    }

    /**
     * 调用清理函数，异常仅记录日志
     *
     * @param func
     */
    private static void callCleanFunc(VoidFunc0 func) {
        try {
            func.call();
        } catch (Throwable e) {
            LoggerUtils.getLogger(CleanFuncProvider.class).error(e.getMessage(), e);
        }
    }


}
