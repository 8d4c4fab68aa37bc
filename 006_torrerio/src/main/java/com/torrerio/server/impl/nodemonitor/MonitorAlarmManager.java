/*
 * Holds the alarm configs in a copy-on-write list and, once start has run, checks them on one
 * scheduled thread every MonitoredNodesManager.CHECK_INTERVAL_SECONDS. Each check reads offline
 * counts from the MonitoredNodesManager and logs through alarm. The nodes manager is launched by
 * start before the checker. The add, remove and update methods can change the list while a check
 * runs, because each check iterates its own snapshot.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Raises the node server alarms of the alarm configs: once started, after each node check round
 * a node that has not answered offlineCheckTimes checks in a row is reported at the configured
 * log level. An alarm config applies to the nodes listed in applyNodeIds (comma separated), or to
 * all nodes when that is empty.
 */
public class MonitorAlarmManager {
    private static LocLogger logger = LogUtil.getLocLogger(MonitorAlarmManager.class);
    private final List<AlarmConfig> alarmConfigs = new CopyOnWriteArrayList<>();
    private final MonitoredNodesManager nodesManager;
    private ScheduledExecutorService executor;

    public MonitorAlarmManager(List<AlarmConfig> alarmConfigs, MonitoredNodesManager nodesManager) {
        if (alarmConfigs != null) {
            for (AlarmConfig config : alarmConfigs) {
                // Each entry is a new AlarmConfig built from the given one, not the caller's
                // object itself.
                this.alarmConfigs.add(new AlarmConfig(config));
            }
        }
        this.nodesManager = nodesManager;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        // The nodes manager is started before the checker, so offline counts are being gathered
        // when the first check runs.
        nodesManager.start();
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("MonitorAlarmChecker"));
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Catching RuntimeException keeps the fixed-delay task scheduled, since an
                // exception escaping run would stop all later checks.
                try {
                    checkNodeServerAlarms();
                } catch (RuntimeException e) {
                    logger.warn("check node server alarms failed.", e);
                }
            }
        }, MonitoredNodesManager.CHECK_INTERVAL_SECONDS, MonitoredNodesManager.CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    void checkNodeServerAlarms() {
        for (AlarmConfig alarmConfig : alarmConfigs) {
            if (alarmConfig.nodeServer == null || !alarmConfig.nodeServer.enabled) {
                continue;
            }
            // A null or empty applyNodeIds gives a null or empty array, which means all nodes. Ids
            // are not trimmed, so "n1, n2" yields " n2", and node n3 would be skipped for "n1,n2".
            String[] applyNodeIds = StringUtils.split(alarmConfig.applyNodeIds, ',');
            for (com.torrerio.server.config.MonitorNodeInfo node : nodesManager.getMonitorNodeInfos()) {
                if (ArrayUtils.isNotEmpty(applyNodeIds) && !ArrayUtils.contains(applyNodeIds, node.id)) {
                    continue;
                }
                int offlineTimes = nodesManager.getOfflineTimes(node.id);
                // With offlineCheckTimes 3, a node that has been offline for 3 or more checks is
                // reported, and reported again on every later round while it stays offline.
                if (offlineTimes >= alarmConfig.nodeServer.offlineCheckTimes) {
                    alarm(alarmConfig.nodeServer.logLevel, "monitored node " + node.id + " (" + node.address
                            + ") offline for " + offlineTimes + " checks, alarm " + alarmConfig.id);
                }
            }
        }
    }

    private void alarm(String logLevel, String message) {
        // Level names match in any case. A null or any other value logs at error level.
        if ("WARN".equalsIgnoreCase(logLevel)) {
            logger.warn(message);
        } else if ("INFO".equalsIgnoreCase(logLevel)) {
            logger.info(message);
        } else {
            logger.error(message);
        }
    }

    public void addAlarmConfig(AlarmConfig alarmConfig) {
        alarmConfigs.add(new AlarmConfig(alarmConfig));
    }

    public void removeAlarmConfigs(List<String> ids) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop throws no
        // ConcurrentModificationException.
        for (AlarmConfig config : alarmConfigs) {
            if (ids.contains(config.id)) {
                alarmConfigs.remove(config);
            }
        }
    }

    public void updateAlarmConfig(AlarmConfig alarmConfig) {
        // Every config with the same id is removed before the new one is added, so an unknown id
        // simply adds the config.
        for (AlarmConfig config : alarmConfigs) {
            if (StringUtils.equals(config.id, alarmConfig.id)) {
                alarmConfigs.remove(config);
            }
        }
        addAlarmConfig(alarmConfig);
    }

    public synchronized void dispose() {
        if (executor != null) {
            // Setting executor to null lets start schedule the checker again later.
            executor.shutdownNow();
            executor = null;
        }
    }
}
