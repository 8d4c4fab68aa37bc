/*
 * Deletes old resource-operation records once a day. start() schedules cleanExpiredRecords on a
 * single-thread scheduler, first at the next local midnight and then every 24 hours, and destroy()
 * shuts that scheduler down.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.components.UserRecentResourceComponent;
import com.torrerio.services.util.LogUtil;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

/**
 * 处理资源操作记录的辅助操作：每天零点删除过期数据
 */
public class OperatedResourceRecordManager {

    private static final LocLogger logger = LogUtil.getLocLogger(OperatedResourceRecordManager.class);

    // 保留最近N天的资源操作数据
    private static final int retentionDays = 29;

    private UserRecentResourceComponent userRecentResourceComponent;
    private ScheduledExecutorService scheduler = null;

    public OperatedResourceRecordManager(UserRecentResourceComponent userRecentResourceComponent) {
        this.userRecentResourceComponent = userRecentResourceComponent;
    }

    public void start(){
        ZonedDateTime now = ZonedDateTime.now();
        // At 15:30, today's midnight is past, so the target moves to tomorrow and the delay is
        // 30600 seconds; nanoseconds stay from now, so a call during 00:00:00 runs at once.
        ZonedDateTime midnight = now.withHour(0).withMinute(0).withSecond(0);
        if (now.compareTo(midnight) > 0) {
            midnight = midnight.plusDays(1);
        }
        long initialDelay = Duration.between(now, midnight).getSeconds();

        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        // Calling start again while the scheduler runs adds a second daily task to it.
        scheduler.scheduleAtFixedRate(this::cleanExpiredRecords, initialDelay , TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS);
    }

    private void cleanExpiredRecords() {
        // Cutoff is today's local midnight minus 29 days, in epoch milliseconds. The catch keeps
        // the schedule alive, since a periodic task that throws is not run again.
        ZonedDateTime boundaryDate = ZonedDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).minusDays(retentionDays);
        try {
            userRecentResourceComponent.deleteResourceOperationRecordsBeforeTime(boundaryDate.toInstant().toEpochMilli());
        } catch (Exception e) {
            // 单次清理失败不影响后续每日清理任务
            logger.warn(e.getMessage(), e);
        }
    }

    public void destroy(){
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

}
