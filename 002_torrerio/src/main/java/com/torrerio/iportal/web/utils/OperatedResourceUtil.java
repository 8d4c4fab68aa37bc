/*
 * Queues records of which resource a user touched and from which portal app, then writes them in
 * batches through a UserRecentResourceComponent on a background scheduler. recordOperatedResource
 * adds to a static queue that request threads and the scheduler share. startRecord runs
 * flushPendingRecords at a fixed delay, and stopRecord flushes once on the calling thread and then
 * shuts the scheduler down. setUserRecentResourceComponent has to be called before the first flush
 * that finds queued records, because flushing calls the component with no null check. A batch
 * whose write throws goes back into the queue for a later run.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.OperatedResourceItemBase;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.UserRecentResourceComponent;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.util.LogUtil;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/***
 * @description 最近使用记录工具类
 */
public class OperatedResourceUtil {
    /**
     * Upper bound on the items one flush takes. With 2500 records queued, three flushes are
     * needed: 1000, then 1000, then 500.
     */
    private static final int MAX_DRAIN_SIZE = 1000;

    private static final LocLogger logger = LogUtil.getLocLogger(OperatedResourceUtil.class);

    private OperatedResourceUtil() {
    }

    /**
     * Created lazily by startRecord and replaced there once it has been shut down.
     */
    private static ScheduledExecutorService scheduler = null;
    /**
     * Static and shared by every caller; stays null until the setter runs.
     */
    private static UserRecentResourceComponent resourceComponent;
    /**
     * Unbounded and thread-safe; request threads append and the scheduled task drains from the
     * head, so records leave in insertion order.
     */
    private static LinkedBlockingQueue<OperatedResourceItemBase> pendingRecords = new LinkedBlockingQueue<>();

    public static void setUserRecentResourceComponent(UserRecentResourceComponent userRecentResourceComponent) {
        OperatedResourceUtil.resourceComponent = userRecentResourceComponent;
    }

    /**
     * Drops every queued record without writing it.
     */
    static void clearPendingRecords() {
        pendingRecords.clear();
    }

    /**
     * A null user name is stored as "GUEST". The app type is null when the referer matches no
     * known app page.
     */
    public static void recordOperatedResource(String userName,
                                              String refer,
                                              ResourceEntity.ResourceType resourceType,
                                              Integer resourceId,
                                              OperationType operationType) {
        OperatedResourceItemBase operatedResourceItem = new OperatedResourceItemBase(
                Optional.ofNullable(userName).orElse("GUEST"),
                recognizePortalAppType(refer),
                resourceType,
                resourceId,
                operationType,
                System.currentTimeMillis());
        //相同数据在更早的位置，删除掉，在最新的位置添加
        pendingRecords.remove(operatedResourceItem);
        pendingRecords.add(operatedResourceItem);
    }

    /**
     * The first run happens immediately because the initial delay is 0. milliseconds must be
     * positive, since scheduleWithFixedDelay rejects a zero or negative delay. Each call schedules
     * one more periodic task on the existing scheduler.
     */
    public static void startRecord(long milliseconds) {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(5);
        }
        //scheduleWithFixedDelay：上一次执行结束后再按给定的间隔执行下一次
        scheduler.scheduleWithFixedDelay(() -> {
            // Catching here keeps the periodic task alive; an exception escaping a scheduled task
            // would stop all its later runs.
            try {
                flushPendingRecords();
            } catch (RuntimeException e) {
                // the batch stays queued and the next run retries it
                logger.warn(e.getMessage(), e);
            }
        }, 0, milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * If the final flush throws, the exception reaches the caller before the shutdown step runs.
     * Shutting down stops further periodic runs.
     */
    public static void stopRecord() {
        flushPendingRecords();
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /**
     * Takes at most MAX_DRAIN_SIZE items off the head of the queue. On failure it re-adds to the
     * tail each item not already queued again, since an equal, newer record may have arrived
     * meanwhile. It then rethrows so the scheduled wrapper logs the error.
     */
    private static void flushPendingRecords() {
        if (CollectionUtils.isNotEmpty(pendingRecords)) {
            CopyOnWriteArrayList<OperatedResourceItemBase> array = new CopyOnWriteArrayList<>();
            pendingRecords.drainTo(array, MAX_DRAIN_SIZE);
            try {
                resourceComponent.addResourceOperationRecords(array);
            } catch (RuntimeException e) {
                for (OperatedResourceItemBase item : array) {
                    if (!pendingRecords.contains(item)) {
                        pendingRecords.add(item);
                    }
                }
                throw e;
            }
        }
    }

    public static PortalAppType recognizePortalAppType(String refer) {
        PortalAppType type = null;
        if (StringUtils.isNotBlank(refer)) {
            if (StringUtils.containsAnyIgnoreCase(refer, "/apps/dataviz/view.html",
                    "/apps/dataviz/edit.html")) {
                type = PortalAppType.DATAVIZ;
            } else if (StringUtils.containsAnyIgnoreCase(refer, "/apps/mapstudio/view.html",
                    "/apps/mapstudio/edit.html")) {
                type = PortalAppType.MAPSTUDIO;
            } else if (StringUtils.containsAnyIgnoreCase(refer, "/apps/insights/view.html",
                    "/apps/insights/edit.html")) {
                type = PortalAppType.DATAINSIGHTS;
            } else if (StringUtils.containsIgnoreCase(refer, "/apps/earth/v2/index.html")) {
                type = PortalAppType.EARTH;
            } else if (StringUtils.containsIgnoreCase(refer, "/apps/mapdashboard/v2/index.html")) {
                type = PortalAppType.MAPDASHBOARD;
            } else if (StringUtils.containsIgnoreCase(refer, "/web-ui/resource-center/notebook/editor")) {
                type = PortalAppType.NOTEBOOK;
            } else if (StringUtils.containsAnyIgnoreCase(refer, "/apps/gpamodelbuilder/view.html",
                    "/apps/gpamodelbuilder/edit.html")) {
                type = PortalAppType.GPA_MODEL_BUILDER;
            } else if (StringUtils.containsIgnoreCase(refer, "/apps/designer-3D/index.html")) {
                type = PortalAppType.DESIGNER_3D;
            }

        }
        return type;
    }
}
