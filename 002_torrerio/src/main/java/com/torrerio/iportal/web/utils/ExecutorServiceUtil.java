/*
 * Two ways to shut down an executor, and both call shutdown first so it accepts no new tasks.
 * shutDown waits a bounded number of seconds, then forces termination and returns the tasks that
 * never started. shutDownTillTerminated waits until termination with no time limit.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

/**
 * ExecutorServiceUtil 工具类
 */
public class ExecutorServiceUtil {
    private static final LocLogger logger = LogUtil.getLocLogger(ExecutorServiceUtil.class, ResourceManager.getCommontypesResource());

    private ExecutorServiceUtil() {
    }

    /**
     * 关闭任务，最多阻塞 secondTimeOut 秒。
     *
     * @param executor      任务线程池
     * @param secondTimeOut 最多阻塞的秒数
     */
    public static List<Runnable> shutDown(ExecutorService executor, long secondTimeOut) {
        executor.shutdown();
        // Each pass waits at most one second, so the total wait is about secondTimeOut seconds. A
        // value of zero or less skips waiting entirely.
        for (int i = 0; i < secondTimeOut; i++) {
            try {
                if (executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    // The executor has already terminated here, so shutdownNow returns an empty
                    // list.
                    return executor.shutdownNow();
                }
            } catch (InterruptedException ie) {
                logger.error("awaitTermination operation was interrupted", ie);
                // Preserve interrupt status
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and waiting stops, which leads straight to the
                // forced shutdown below.
                break;
            }
        }

        if (!executor.isTerminated()) {
            return executor.shutdownNow();
        }

        return Collections.emptyList();
    }

    public static void shutDownTillTerminated(ExecutorService executor) {
        executor.shutdown();
        boolean interrupted = false;
        // Wait until all tasks have terminated
        while (!executor.isTerminated()) {
            try {
                // Restoring the interrupt inside this loop would make every later awaitTermination
                // throw at once, so the interrupt is only recorded and is restored after the loop.
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                logger.error("awaitTermination operation was interrupted", ie);
                // Preserve interrupt status
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
