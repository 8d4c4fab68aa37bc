/*
 * Schedules three periodic background jobs on daemon java.util.Timer threads: the service offline
 * check, dynamic harvesting, and subresource synchronisation. start reads intervals, in minutes,
 * from ServiceCheckSetting, using the single-check value for offline and sync and the batch value
 * for harvest. It replaces any timers already running, while dispose cancels all three. Each
 * nested class owns its own Timer and TimerTask, and a non-positive or unparsable interval keeps
 * that job's current period.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.server.config.ServiceCheckSetting;

import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * 定时检查服务状态工具类
 */
public class CheckServiceManager {
    private static final long ONE_MINUTE_MILLIS = 60_000L;
    /**
     * Each manager instance owns its own three schedulers; they share nothing beyond the minute
     * constant.
     */
    private OfflineCheckTimer offlineCheckTimer = new OfflineCheckTimer(); // 服务下线检查定时器
    private HarvestTimer harvestTimer = new HarvestTimer(); // 服务更新抽取定时器
    private SubresourceSyncTimer subresourceSyncTimer = new SubresourceSyncTimer(); // 资源子资源同步定时器

    /**
     * Safe to call again to apply new settings, since each reschedule cancels and recreates its
     * timer. A null setting restarts all three jobs with their current intervals.
     */
    public void start(ServiceCheckSetting serviceCheckSetting) {
        if (serviceCheckSetting != null) {
            // singleCheckInterval drives both the offline check and the subresource sync, so
            // changing it changes both periods.
            offlineCheckTimer.reschedule(parseIntOrZero(serviceCheckSetting.singleCheckInterval));
            harvestTimer.reschedule(parseIntOrZero(serviceCheckSetting.batchCheckInterval));
            subresourceSyncTimer.reschedule(parseIntOrZero(serviceCheckSetting.singleCheckInterval));
        } else {
            offlineCheckTimer.reschedule(0);
            harvestTimer.reschedule(0);
            subresourceSyncTimer.reschedule(0);
        }
    }

    /**
     * 对字符转换为数字的健壮性处理
     *
     * @param intString 整型字符串
     * @return 返回 int 值，异常或空字符串时返回 0
     */
    private int parseIntOrZero(String intString) {
        // null, "", "abc" or "1.5" all give 0. "-5" parses to -5, which reschedule treats like 0,
        // because only positive values replace the interval.
        int result = 0;
        if (StringUtils.isNotBlank(intString)) {
            try {
                result = Integer.valueOf(intString);
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        return result;
    }

    /**
     * After dispose, start can still be called, because reschedule always builds a fresh Timer.
     */
    public void dispose() {
        offlineCheckTimer.cancelTimer();
        harvestTimer.cancelTimer();
        subresourceSyncTimer.cancelTimer();
    }

    /**
     * 服务下线离线定时检查
     */
    static class OfflineCheckTimer {
        private static final String OFFLINE_TIMER_NAME = "check-service-offline-timer-";
        /**
         * intervalMillis persists across reschedule calls. For example, reschedule(10) sets 600000
         * ms, and a later reschedule(0) keeps 600000 rather than returning to 30 minutes.
         */
        private long intervalMillis = 30 * ONE_MINUTE_MILLIS; // 默认一次间隔 30 分钟
        private long delayMillis = 2 * ONE_MINUTE_MILLIS; // 定时器开始时延迟 2 分钟启动
        private Timer offlineTimer;
        private CheckServiceOfflineTask offlineTask;

        public void reschedule(int interval) {
            if (interval > 0) {
                // The int is multiplied by a long, so the product is computed as a long; for
                // example, 45 becomes 2,700,000 ms.
                this.intervalMillis = interval * ONE_MINUTE_MILLIS;
            }
            // The old task and timer are cancelled first so the previous schedule stops. A
            // cancelled java.util.Timer cannot accept new tasks, which is why a new one is created
            // below.
            if (offlineTask != null) {
                offlineTask.cancel();
            }
            if (offlineTimer != null) {
                offlineTimer.cancel();
            }
            // 定时检查服务的在线状态
            offlineTimer = new Timer(OFFLINE_TIMER_NAME, true);
            offlineTask = new CheckServiceOfflineTask();
            // Timer.schedule with a period runs at a fixed delay. The first run comes 2 minutes
            // after scheduling, and each later run starts intervalMillis after the previous
            // execution began, drifting if a run is delayed.
            offlineTimer.schedule(offlineTask, delayMillis, intervalMillis);
        }

        /**
         * Fields are nulled so that repeated calls do nothing and the next reschedule starts
         * clean.
         */
        public void cancelTimer() {
            if (offlineTimer != null) {
                offlineTimer.cancel();
                offlineTimer = null;
            }
            if (offlineTask != null) {
                offlineTask.cancel();
                offlineTask = null;
            }
        }
    }

    /**
     * 服务更新抽取定时检查
     */
    static class HarvestTimer {
        private static final String HARVEST_TIMER_NAME = "dynamic-harvest-timer-";
        /**
         * Defaults to 60 minutes, with a 3-minute initial delay; the period is replaced only by a
         * positive batchCheckInterval.
         */
        private long intervalMillis = 60 * ONE_MINUTE_MILLIS; // 默认一次间隔 60 分钟
        private long delayMillis = 3 * ONE_MINUTE_MILLIS; // 定时器开始时延迟 3 分钟启动
        private Timer harvestTimer;
        private DynamicHarvestTask harvestTask;

        /**
         * Same replace-and-restart sequence as the offline timer, but running DynamicHarvestTask.
         */
        public void reschedule(int interval) {
            if (interval > 0) {
                this.intervalMillis = interval * ONE_MINUTE_MILLIS;
            }
            if (harvestTask != null) {
                harvestTask.cancel();
            }
            if (harvestTimer != null) {
                harvestTimer.cancel();
            }
            // 定时执行服务动态抽取任务
            harvestTimer = new Timer(HARVEST_TIMER_NAME, true);
            harvestTask = new DynamicHarvestTask();
            harvestTimer.schedule(harvestTask, delayMillis, intervalMillis);
        }

        public void cancelTimer() {
            if (harvestTimer != null) {
                harvestTimer.cancel();
                harvestTimer = null;
            }
            if (harvestTask != null) {
                harvestTask.cancel();
                harvestTask = null;
            }
        }
    }

    /**
     * 服务子资源同步定时检查
     *
     * <p>注意：定时频率，例如每 30 分钟
     */
    static class SubresourceSyncTimer {
        private static final String SYNC_TIMER_NAME = "service-subresource-synchronize-timer-";
        private long intervalMillis = 30 * ONE_MINUTE_MILLIS; // 默认一次间隔 30 分钟
        /**
         * The first sync starts 5 minutes after scheduling, later than the 2- and 3-minute starts
         * of the other two jobs.
         */
        private long delayMillis = 5 * ONE_MINUTE_MILLIS; // 定时器开始时延迟 5 分钟启动
        private Timer syncTimer;
        private ServiceSubresourceSynchronizeTask syncTask;

        public void reschedule(int interval) {
            if (interval > 0) {
                // 获取服务定时检查间隔时间，单位分钟，默认 30 分钟；转化为毫秒
                this.intervalMillis = interval * ONE_MINUTE_MILLIS;
            }
            if (syncTask != null) {
                syncTask.cancel();
            }
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            // 定时同步服务子资源
            syncTimer = new Timer(SYNC_TIMER_NAME, true);
            syncTask = new ServiceSubresourceSynchronizeTask();
            // Runs ServiceSubresourceSynchronizeTask at a fixed delay, with the same rules as the
            // other two timers.
            syncTimer.schedule(syncTask, delayMillis, intervalMillis);
        }

        public void cancelTimer() {
            if (syncTimer != null) {
                syncTimer.cancel();
                syncTimer = null;
            }
            if (syncTask != null) {
                syncTask.cancel();
                syncTask = null;
            }
        }
    }
}
