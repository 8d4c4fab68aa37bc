/*
 * Owns two daemon java.util.Timer instances that run the statistics tasks: one for proxied service
 * access records and one for map visit details. start arms them and dispose cancels both. Each
 * inner timer class cancels any earlier task and timer before scheduling a new pair, so repeated
 * start calls leave one schedule per timer.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.server.config.IportalServiceProxy;

import java.util.Timer;

/**
 * @Description: 资源访问量统计任务管理器
 */
public class ResAccessStatAssistedTaskManager {

    private static final long pollIntervalMillis = 1000 * 60;

    private ServiceAccessStatTimer serviceAccessStatTimer = new ServiceAccessStatTimer();

    private MapVisitStatTimer mapVisitStatTimer = new MapVisitStatTimer();

    public void start(IportalServiceProxy serviceProxy) {
        // 仅在启用服务代理及访问统计时统计服务访问量
        if (serviceProxy != null && serviceProxy.enable && serviceProxy.enableAccessStatistics) {
            serviceAccessStatTimer.start();
        }

        // The map visit timer starts regardless of the proxy settings.
        mapVisitStatTimer.start();
    }

    /**
     * Both stop methods null-check their fields, so dispose works even when the service timer was
     * never started or dispose runs twice.
     */
    public void dispose() {
        serviceAccessStatTimer.stop();
        mapVisitStatTimer.stop();
    }

    static class ServiceAccessStatTimer {

        private static final String timerNamePrefix = "stat-service-access-record-timer-";

        /**
         * Period of 3,600,000 ms (one hour), after a first delay of 360,000 ms (six minutes).
         */
        private long periodMillis = 1000 * 60 * 60 * 1;
        private long delayMillis = 1000 * 60 * 6;

        private Timer timer;

        private ProxyServiceAccessStatAssistedTask task;

        public void start() {
            if (this.task != null) {
                this.task.cancel();
            }
            if (this.timer != null) {
                this.timer.cancel();
            }
            // The second argument makes the timer thread a daemon, so it does not keep the JVM
            // alive. A new TimerTask is built each time because a cancelled task cannot be
            // scheduled again.
            this.timer = new Timer(timerNamePrefix, true);
            this.task = new ProxyServiceAccessStatAssistedTask();
            timer.schedule(task, delayMillis, periodMillis);
        }

        public void stop() {
            if (this.timer != null) {
                timer.cancel();
                this.timer = null;
            }
            if (this.task != null) {
                this.task.cancel();
                this.task = null;
            }
        }
    }

    static class MapVisitStatTimer {
        private static final String timerNamePrefix = "stat-map-visit-detail-timer-";

        private long periodMillis = 1000 * 60 * 60 * 1;
        private long delayMillis = 1000 * 60 * 6;

        private Timer timer;

        private MapVisitDetailStatAssistedTask task;

        public void start() {
            if (this.task != null) {
                this.task.cancel();
            }
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer(timerNamePrefix, true);
            this.task = new MapVisitDetailStatAssistedTask();
            timer.schedule(task, delayMillis, periodMillis);
        }

        public void stop() {
            if (this.timer != null) {
                timer.cancel();
                this.timer = null;
            }
            if (this.task != null) {
                this.task.cancel();
                this.task = null;
            }
        }
    }
}
