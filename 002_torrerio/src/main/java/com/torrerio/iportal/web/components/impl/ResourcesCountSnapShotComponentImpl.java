/*
 * Buffers resource-count snapshots in a bounded queue and writes them to the database in batches
 * of up to 100. Writes are triggered in two ways. A scheduled task started in the constructor runs
 * every persistenceInterval milliseconds. addSnapShot also submits an extra write to a cached pool
 * once the queue holds a full batch or the interval since the last trigger has passed. destory
 * stops both thread pools.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.ResourceCountSnapshotDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("resourcesCountSnapShotComponent")
public class ResourcesCountSnapShotComponentImpl implements ResourcesCountSnapShotComponent {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static protected LocLogger logger = loggerFactory.getLocLogger(ResourcesCountSnapShotComponentImpl.class);

    // 阻塞队列，用于缓冲快照数据
    private LinkedBlockingQueue<ResourceCountSnapShot> snapShotQueue;
    // 调度器，用于定时将快照数据持久化
    private ScheduledExecutorService scheduler;
    // 线程池，用于异步处理任务
    private ExecutorService executor;
    // 持久化间隔，默认设置为 2000 毫秒
    private long persistenceInterval = 2000;
    // 批量保存快照数据批次大小
    private static final int batchSize = 100;
    private long lastPersistTime = System.currentTimeMillis();

    @Autowired
    private ResourceCountSnapshotDao resourceCountSnapshotDao;


    public ResourcesCountSnapShotComponentImpl() {
        // Capacity 1000: once the queue is full, addSnapShot blocks its caller until a writer
        // drains it.
        snapShotQueue = new LinkedBlockingQueue<>(1000);
        scheduler = Executors.newScheduledThreadPool(10, new NamedThreadFactory("addResourceCountSnapShotsToDB", true));
        // The period is fixed here from the initial 2000 ms; setPersistenceInterval later changes
        // only the trigger check in addSnapShot, not this schedule.
        scheduler.scheduleAtFixedRate(this::persistSnapShots, 0, persistenceInterval, TimeUnit.MILLISECONDS);
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void addSnapShot(ResourceCountSnapShot snapShot) {
        // 加入Queue
        boolean interrupted = false;
        if (snapShot != null) {
            try {
                // When the queue is full, block the thread that adds the elements;
                snapShotQueue.put(snapShot);
            } catch (InterruptedException e) {
                interrupted = true;
                logger.warn("ResourcesCountSnapShotComponentImpl.addSnapShot exception。");
                logger.info("ResourcesCountSnapShotComponentImpl.addSnapShot exception: " + e.getMessage());
            } finally {
                if (interrupted) {
                    // restore the interrupted status
                    Thread.currentThread().interrupt();
                }
            }
            // 满足触发条件则入库
            if (snapShotQueue.size() >= batchSize ||
                    System.currentTimeMillis() - lastPersistTime > persistenceInterval) {
                executor.submit(this::persistSnapShots);
                lastPersistTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void setPersistenceInterval(long milliseconds) {
        persistenceInterval = milliseconds;
    }

    /**
     * Loops while the queue is non-empty, at most 100 items per insert; scheduled and submitted
     * runs may overlap, and drainTo hands each snapshot to only one of them.
     */
    private void persistSnapShots() {
        while (CollectionUtils.isNotEmpty(snapShotQueue)) {
            List<ResourceCountSnapShot> snapshotBuffer = new ArrayList<>();
            snapShotQueue.drainTo(snapshotBuffer, batchSize);
            try {
                resourceCountSnapshotDao.insertResourceCountSnapshots(snapshotBuffer);
            } catch (Exception e) {
                // Put the batch back for the next run and keep the schedule alive.
                logger.warn("ResourcesCountSnapShotComponentImpl.persistSnapShots exception。", e);
                // offer does not block, so items that find the queue full are not re-queued.
                for (ResourceCountSnapShot snapShot : snapshotBuffer) {
                    snapShotQueue.offer(snapShot);
                }
                return;
            }
        }
    }

    @Override
    public void destory() {
        executor.shutdown();
        scheduler.shutdown();
    }
}
