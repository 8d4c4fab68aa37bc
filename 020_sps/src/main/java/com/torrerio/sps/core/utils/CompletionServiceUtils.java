package com.torrerio.sps.core.utils;

import cn.hutool.core.thread.ThreadUtil;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * 完成服务工具类
 *
 */
public class CompletionServiceUtils {

    private CompletionServiceUtils() {

    }

    /**
     * 尝试获取一个任务的执行结果，默认超时时间为5秒
     *
     * @param completionService   完成服务
     * @param condition           条件
     * @param <T>                 返回值类型
     * @return 执行结果
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public static <T> T tryTake(CompletionService<T> completionService, BooleanSupplier condition) throws ExecutionException, InterruptedException {
        return tryTake(completionService, condition, 5, TimeUnit.SECONDS);
    }

    /**
     * 尝试获取一个任务的执行结果，ThreadUtil.sleep 是为了让出线程，别抢占 CPU
     *
     * @param completionService   完成服务
     * @param condition           条件
     * @param timeout             超时时间
     * @param timeUnit            超时单位
     * @param <T>                 返回值类型
     * @return 执行结果
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public static <T> T tryTake(CompletionService<T> completionService, BooleanSupplier condition, int timeout, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException {

        // The condition is checked before every poll. If it is false at the start, null is
        // returned without polling.
        while (condition.getAsBoolean()) {
            // Non-blocking. poll removes the future, so a future whose get times out is not seen
            // again.
            Future<T> future = completionService.poll();
            if (future != null) {
                try {
                    // The timeout bounds the wait on this one future, not the whole loop.
                    return future.get(timeout, timeUnit);
                } catch (TimeoutException e) {
                    //超时则继续轮询
                }
            }
            //为了让出线程，别抢占 CPU
            ThreadUtil.sleep(1, TimeUnit.MILLISECONDS);
        }
        // Reached only when the condition turns false. Callers cannot tell this from a task that
        // returned null.
        return null;
    }
}
