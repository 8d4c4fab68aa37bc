/*
 * Watches a config event log on a timer and applies changes made by other servers to the held
 * SQLConfigImpl. start() builds a fresh Timer and ConfigMonitorTask, which runs every patrolTime
 * seconds. Each run asks the RecentChangesScanner for events newer than timeLastUpdated and passes
 * them through ServiceConfigEventLogsPreProcessor. It then applies whatever survives to holdConfig
 * and hands the same list to each registered listener. timeLastUpdated is the shared cursor: it is
 * seeded on the first run and moved to the newest event's timestamp only after a run completes
 * without an exception.
 */
package com.torrerio.server.config.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.commontypes.SQLConfigEventType;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractConfigMonitor implements ConfigMonitor {
    /**
     * Source of change events: queryRecentChangeEvents returns events after the given time, and
     * getLastModified seeds the cursor on the first run.
     */
    interface RecentChangesScanner {
        List<ServiceConfigEventLog> queryRecentChangeEvents(Date time);

        Date getLastModified();
    }

    interface SqlSessionHolder {
        SqlSession currentInstance();
    }


    protected static final ResourceManager message = ResourceManager.getCommontypesResource();
    protected static final LocLogger locLogger = LogUtil.getLocLogger(SQLConfigImpl.class, message);

    //  查询近期变更事件
    protected RecentChangesScanner eventScanner;
    //  预处理ServiceConfigEventLog
    protected ServiceConfigEventLogsPreProcessor eventLogsPreProcessor;
    //    Config
    protected SQLConfigImpl holdConfig;
    /**
     * Cursor for the event query; null until the first task run, then updated in place by each
     * successful run.
     */
    protected Date timeLastUpdated;

    protected Timer eventLogMonitorTimer;
    /**
     * Listeners are notified in the order they were added, after holdConfig has already been
     * updated.
     */
    protected List<ConfigListener> listeners = new ArrayList<>();
    protected ConfigMonitorTask monitorTask;
    /**
     * Produces the Timer used by start(); setMonitorTimerFactory replaces it for later starts.
     */
    private MonitorTimerFactory timerFactory = new DefaultMonitorTimerFactory();

    public AbstractConfigMonitor(RecentChangesScanner eventScanner,
                                 ServiceConfigEventLogsPreProcessor eventLogsPreProcessor,
                                 SQLConfigImpl holdConfig) {
        this.eventScanner = eventScanner;
        this.eventLogsPreProcessor = eventLogsPreProcessor;
        this.holdConfig = holdConfig;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void start() {
        // Cancels any running timer first, so calling start() repeatedly leaves only one schedule
        // active.
        stop();
        // A cancelled Timer cannot schedule again, so every start needs a new Timer and a new
        // task.
        eventLogMonitorTimer = timerFactory.newInstance();
        this.monitorTask = new ConfigMonitorTask(this.eventScanner, this.eventLogsPreProcessor);
        // patrolTime is in seconds and serves as both delay and period; for example, patrolTime 30
        // gives a first run after 30000 ms and then one every 30000 ms.
        eventLogMonitorTimer.schedule(this.monitorTask,
                holdConfig.getServiceStorageConfigInfo().patrolTime * 1000L,
                holdConfig.getServiceStorageConfigInfo().patrolTime * 1000L);
    }

    @Override
    public void stop() {
        // Cancelling the Timer also ends its pending task; the field is nulled so a second stop()
        // does nothing.
        if (eventLogMonitorTimer != null) {
            eventLogMonitorTimer.cancel();
            eventLogMonitorTimer = null;
        }
    }

    @Override
    public void addListener(ConfigListener listener) {
        this.listeners.add(listener);
    }

    protected ConfigMonitorTask getMonitorTask() {
        return this.monitorTask;
    }

    protected Date getTimeLastUpdated() {
        return timeLastUpdated;
    }

    /**
     * Takes effect at the next start(); a timer that is already running is not replaced.
     */
    protected void setMonitorTimerFactory(MonitorTimerFactory pMonitorTimerFactory) {
        this.timerFactory = pMonitorTimerFactory;
    }

    static class DefaultMonitorTimerFactory implements MonitorTimerFactory {

        @Override
        public Timer newInstance() {
            // The second argument makes the timer thread a daemon, so it does not keep the JVM
            // alive.
            return new Timer("ServerConfigMonitor", true);
        }
    }

    interface MonitorTimerFactory {
        Timer newInstance();
    }


    /**
     * 配置更新的检测类
     */
    protected class ConfigMonitorTask extends TimerTask {
        //      监控条件的查询类
        private RecentChangesScanner changeScanner;
        //      预处理ServiceConfigEventLog的类
        private ServiceConfigEventLogsPreProcessor logsPreProcessor;

        public ConfigMonitorTask(RecentChangesScanner eventScanner, ServiceConfigEventLogsPreProcessor eventLogsPreProcessor) {
            this.changeScanner = eventScanner;
            this.logsPreProcessor = eventLogsPreProcessor;
        }

        @Override
        public void run() {


            // Every failure in a run is caught below, so the timer keeps firing; the cursor is not
            // moved and the next run queries the same events again.
            try {
//      初始化上次更新时间
                if (timeLastUpdated == null) {
                    Date max = changeScanner.getLastModified();
                    // With no recorded modification time, only events after the moment of this
                    // first run are picked up.
                    timeLastUpdated = max != null ? max : new Date();
                }

                List<ServiceConfigEventLog> eventLogs = changeScanner.queryRecentChangeEvents(timeLastUpdated); // 查询上次更新之后的变更事件

                // With nothing new, the cursor stays where it is.
                if (eventLogs == null || eventLogs.size() == 0) {
                    return;
                }

                locLogger.info(eventLogs.size() + " service configuration changes were detected");
                locLogger.debug("Service configuration changes were detected:" + FastJSONUtils.toFastJson(eventLogs, true));
//              取最后一个，用于更新lasttime，事件不为0，所以lastLog不会为null
                ServiceConfigEventLog lastLog = findLatestEventLog(eventLogs);
                // The cursor is advanced even when preprocessing filters out every event, so the
                // dropped events are not fetched again.
                List<ServiceConfigEventLog> needProcessLogs = logsPreProcessor.preProcess(eventLogs);
                if (needProcessLogs == null || (needProcessLogs.size() == 0)) {
                    timeLastUpdated.setTime(lastLog.timeStamp);
                    return;
                }
                locLogger.debug("Service configuration wait for synchronization:" + JsonConverter.toJson(needProcessLogs));
                locLogger.info("Start responding to service configuration changes automatically");
                // The config is updated before listeners run, so handleChange sees the new state.
                holdConfig.updateConfigByEvents(needProcessLogs);
                for (ConfigListener listener : listeners) {
                    listener.handleChange(holdConfig, needProcessLogs);
                }

                locLogger.info("Finish responding to service configuration changes automatically");
                // Moving the cursor last means that a failure in updateConfigByEvents or in a
                // listener leaves these events to be fetched again on the next run.
                timeLastUpdated.setTime(lastLog.timeStamp);

            } catch (Exception e) {
                locLogger.error("com.torrerio.server.config.impl.SQLConfigImpl.CheckEventLogListener.run() failed", e);
            }
        }

        private ServiceConfigEventLog findLatestEventLog(List<ServiceConfigEventLog> eventLogs) {
            // Sorts a copy in ascending timeStamp order and takes the last entry; for timestamps
            // 5, 9 and 7 it returns the event stamped 9.
            eventLogs = eventLogs.stream().sorted(Comparator.comparingLong(log -> log.timeStamp)).collect(Collectors.toList());
            return eventLogs.get(eventLogs.size() - 1);
        }
    }


    protected static class ServiceConfigEventLogsPreProcessor {

        ServiceConfigEventLogsPreProcessor() {

        }

        /**
         * Groups events by server ID, type and name, filters and compacts each group, then merges
         * the groups into one list in time order; a null input gives null.
         */
        protected List<ServiceConfigEventLog> preProcess(List<ServiceConfigEventLog> rawEventLogs) {
//          忽略自己生产的事件
            String serverSign = Tool.getServerSign();
            if (rawEventLogs == null) {
                return null;
            }

//          将每个设备对于不同服务的数据库操作存放
            List<ServiceConfigEventLog> eventLogList = new ArrayList<>();

            HashMap<String, List<ServiceConfigEventLog>> eventLogMap = new HashMap<>();
            for (ServiceConfigEventLog eventLog : rawEventLogs) {
                // Events without a name or type are dropped before grouping.
                if (eventLog.name == null || eventLog.type == null) {
                    continue;
                }
                // For example, server "s1", type "T" and name "n" give the key "s1_T_n", so events
                // for the same item from the same server share a group.
                String key = new StringBuffer(eventLog.iserverID)
                        .append('_').append(eventLog.type).append('_')
                        .append(eventLog.name)
                        .toString();

                if (eventLogMap.containsKey(key)) {
                    eventLogMap.get(key).add(eventLog);
                } else {
                    eventLogMap.put(key, Lists.newArrayList(eventLog));
                }
            }

            for (List<ServiceConfigEventLog> logs : eventLogMap.values()) {
//              过滤设备
                List<ServiceConfigEventLog> filtedList = new ArrayList<>();
                for (ServiceConfigEventLog eventLog : logs) {
                    // The comparison ignores case, so a sign that differs only in letter case is
                    // still treated as this server's own.
                    if (!eventLog.iserverID.equalsIgnoreCase(serverSign)) {
//                      如果不是自己的标识符就加到最终集合
                        filtedList.add(eventLog);
                    }
                }
//              按时间排序
                sortByTime(filtedList);
//              如果首个事件是insert且最后一个是delete，就清空这组事件
                if (isInsertThenDelete(filtedList)) {
                    // For example, [Insert t1, Update t2, Delete t3] is emptied: the item was
                    // created and removed within the window, so nothing needs to be applied.
                    filtedList.clear();
                }
//               去除重复项，只保留最后一个update
                dropRedundantUpdates(filtedList);
                eventLogList.addAll(filtedList);
            }

//          按时间排序
            sortByTime(eventLogList);

            return eventLogList;
        }

        /**
         * Collects the Update events, removes the last one from that collection, then removes the
         * rest from logs; for [Insert t1, Update t2, Update t3], Update t2 is dropped. The list
         * must already be sorted by time for "last" to mean "latest".
         */
        private void dropRedundantUpdates(List<ServiceConfigEventLog> logs) {
            List<ServiceConfigEventLog> updates = Lists.newArrayList();
            for (int i = 0; i < logs.size(); i++) {
                ServiceConfigEventLog log = logs.get(i);
                if ((log != null)) {
                    if (SQLConfigEventType.Update.equals(log.eventType)) {
                        updates.add(log);
                    }
                }
            }

            if (updates.size() > 1) {
                updates.remove(updates.get(updates.size() - 1));
                logs.removeAll(updates);
            }
        }

        /**
         * True only for two or more events whose first is an Insert and whose last is a Delete; a
         * single Insert or Delete never qualifies.
         */
        private boolean isInsertThenDelete(List<ServiceConfigEventLog> logs) {
            if (logs.size() <= 1) {
                return false;
            }

            if (!SQLConfigEventType.Insert.equals(logs.get(0).eventType)) {
                return false;
            }

            if (!SQLConfigEventType.Delete.equals(logs.get(logs.size() - 1).eventType)) {
                return false;
            }
            return true;
        }

        private void sortByTime(List<ServiceConfigEventLog> logs) {
            Collections.sort(logs, new Comparator<ServiceConfigEventLog>() {
                @Override
                public int compare(ServiceConfigEventLog o1, ServiceConfigEventLog o2) {
                    // Ascending order, so the earliest event comes first.
                    return o1.timeStamp.compareTo(o2.timeStamp);
                }
            });
        }
    }

}
