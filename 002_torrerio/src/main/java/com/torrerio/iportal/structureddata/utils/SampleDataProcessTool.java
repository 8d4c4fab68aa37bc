/*
 * Runs the sample data upgrade on one daemon worker thread owned by a singleton. upgradeSampleData
 * submits a task and blocks the caller for at most the given seconds. destroy interrupts the
 * worker and drops the executor, so a later call builds a new one. Both methods are synchronized,
 * so while a caller waits in upgradeSampleData, destroy and other upgrade calls wait for that wait
 * to end.
 */
package com.torrerio.iportal.structureddata.utils;

import com.torrerio.iportal.preparatorydata.component.SampleDataComponent;
import com.torrerio.iportal.structureddata.component.impl.SampleDataComponentImpl;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;

/**
 * 样例数据升级：在单独的线程中检查样例数据是否需要（重新）导入并导入，调用方最多等待给定的秒数；destroy 时停止该线程。
 */
public class SampleDataProcessTool {

    private static final TypedResourceManager<StructureddataResource> resourceManager = new TypedResourceManager<>(StructureddataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(SampleDataProcessTool.class, resourceManager);

    private static final SampleDataProcessTool instance = new SampleDataProcessTool();

    private final SampleDataComponent sampleDataComponent = new SampleDataComponentImpl();

    private ExecutorService executor;

    private SampleDataProcessTool() {
    }

    public static SampleDataProcessTool getInstance() {
        return instance;
    }

    /**
     * 升级样例数据，最多等待 timeoutSeconds 秒；超时后升级在后台继续进行。
     */
    public synchronized void upgradeSampleData(int timeoutSeconds) {
        if (executor == null) {
            // The executor is made on first use; the worker is a daemon, so it does not keep the
            // JVM alive.
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sampledata-upgrade");
                thread.setDaemon(true);
                return thread;
            });
        }
        // Each call submits another task, and the single thread runs them one by one, so a second
        // call waits behind an unfinished first one.
        Future<?> upgrade = executor.submit(() -> {
            try {
                // doUpgrade runs only when needUpgrade returns true, and its false result is
                // logged as a partial failure.
                if (sampleDataComponent.needUpgrade() && !sampleDataComponent.doUpgrade()) {
                    logger.warn("some sample data failed to upgrade.");
                }
            } catch (Exception e) {
                logger.warn("upgrade sample data failed.", e);
            }
        });
        try {
            // A timeout of 0 or less returns at once with TimeoutException unless the task has
            // already finished.
            upgrade.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // The task is not cancelled on timeout and keeps running on the worker.
            logger.info("sample data upgrade takes more than " + timeoutSeconds + " seconds and goes on in the background.");
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.warn("upgrade sample data failed.", e);
        }
    }

    /**
     * 停止正在进行的样例数据升级。
     */
    public synchronized void destroy() {
        if (executor != null) {
            // shutdownNow interrupts the running upgrade and discards any queued ones.
            executor.shutdownNow();
            // Clearing the field makes the next upgrade call create a fresh executor.
            executor = null;
        }
    }
}
