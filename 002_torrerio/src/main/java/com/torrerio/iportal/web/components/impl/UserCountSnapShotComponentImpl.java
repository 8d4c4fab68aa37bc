/*
 * Buffers user-count snapshots in a bounded queue and writes them to the database in batches on
 * background threads. When a snapshot is added, a flush is submitted to a worker pool if 100 or
 * more are waiting or more than two seconds have passed since the last successful insert. A
 * scheduled task also flushes every two seconds whether or not snapshots arrive. destory shuts
 * both thread pools down.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.UserCountSnapShot;
import com.torrerio.iportal.web.components.UserCountSnapShotComponent;
import com.torrerio.iportal.web.dao.UserCountSnapshotDao;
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

@Component("userCountSnapShotComponent")
public class UserCountSnapShotComponentImpl implements UserCountSnapShotComponent {

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    protected static LocLogger logger = loggerFactory.getLocLogger(UserCountSnapShotComponentImpl.class);

    @Autowired
    UserCountSnapshotDao userCountSnapshotDao;

    /**
     * Holds at most 1000 snapshots, and put blocks the caller while the queue is full.
     */
    private LinkedBlockingQueue<UserCountSnapShot> snapShotQueue = null;


    //批次的大小
    private static final int BATCH_SIZE = 100;

    //刷入的时间
    private static final long FLUSH_INTERVAL_MS = 2000;
    /**
     * Updated after each successful batch insert; addSnapShot compares against it to decide on an
     * early flush.
     */
    private long lastFlushTime = System.currentTimeMillis();

    private ExecutorService writerExecutor = null;

    private ScheduledExecutorService scheduler = null;

    public UserCountSnapShotComponentImpl() {
        snapShotQueue = new LinkedBlockingQueue<>(1000);
        writerExecutor = Executors.newFixedThreadPool(10);
        scheduler = Executors.newScheduledThreadPool(10,new NamedThreadFactory("addUserCountSnapShotsToDBExecutor",true));
        // With a fixed delay, each run starts 2000 ms after the previous one ends, so runs of this
        // schedule never overlap one another.
        scheduler.scheduleWithFixedDelay(this::flushSnapShots, FLUSH_INTERVAL_MS,FLUSH_INTERVAL_MS,TimeUnit.MILLISECONDS);
    }

    @Override
    public void addSnapShot(UserCountSnapShot userCountSnapShot) {
        boolean interrupted = false;
        if (snapShotQueue != null) {
            try {
                snapShotQueue.put(userCountSnapShot);
            } catch (InterruptedException e) {
                interrupted = true;
                logger.warn("UserCountSnapShotComponentImpl.addSnapShot exception: " + e.getMessage());
                logger.info("", e);
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // For example, the add that brings the queue to 100, or any add made more than 2000 ms
            // after the last insert, submits an extra flush on top of the scheduled one.
            if (snapShotQueue.size() >= BATCH_SIZE || System.currentTimeMillis() - lastFlushTime > FLUSH_INTERVAL_MS) {
                writerExecutor.submit(this::flushSnapShots);
            }
        }
    }

    private void flushSnapShots() {
        // Drains until empty or an insert fails, at most 100 per insert. A failed batch goes back
        // into the queue for a later flush. For example, 250 queued snapshots give
        // inserts of 100, 100 and 50.
        while (CollectionUtils.isNotEmpty(snapShotQueue)) {
            List<UserCountSnapShot> tasks = new ArrayList<>();
            //将queue转为List
            snapShotQueue.drainTo(tasks, BATCH_SIZE);
            try {
                userCountSnapshotDao.insertUserCountSnapshots(tasks);
            } catch (RuntimeException e) {
                logger.warn("UserCountSnapShotComponentImpl.flushSnapShots exception: " + e.getMessage());
                logger.info("", e);
                for (UserCountSnapShot task : tasks) {
                    snapShotQueue.offer(task);
                }
                return;
            }
            lastFlushTime = System.currentTimeMillis();
        }
    }

    /**
     * 销毁线程池
     */
    @Override
    public void destory() {
        // shutdown accepts no new tasks but lets already submitted flushes finish; by default the
        // periodic flush no longer repeats.
        writerExecutor.shutdown();
        scheduler.shutdown();
    }

}
