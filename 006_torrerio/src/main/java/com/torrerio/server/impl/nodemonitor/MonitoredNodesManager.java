/*
 * Tracks which configured nodes are alive and how many checks in a row each has failed. A single
 * scheduled thread runs check, which probes each enabled node over HTTP and then prunes the state
 * of nodes that are no longer checked. Message reports go through reported and mark a node live
 * between rounds. The node list is copy-on-write, and the live and offline maps are concurrent, so
 * checks, reports and edits can overlap without a shared lock.
 */
package com.torrerio.server.impl.nodemonitor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorNodeLiveInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Keeps the configured monitored nodes and which of them are alive. Once started, every enabled
 * node's address is checked at a fixed interval; a node that answers is live, one that does not
 * counts one more offline check. A node also counts as alive when a monitor message from its
 * address arrives.
 */
public class MonitoredNodesManager {
    private static LocLogger logger = LogUtil.getLocLogger(MonitoredNodesManager.class);
    /**
     * Package-private; this is the delay between the end of one round and the start of the next.
     */
    static final long CHECK_INTERVAL_SECONDS = 30;
    /**
     * The value is in milliseconds and applies to both connect and read, so a silent node can hold
     * up a round for about ten seconds, and nodes are checked one after another.
     */
    private static final int CHECK_TIMEOUT = 5000;

    /**
     * Copy-on-write, so check and reported iterate a snapshot while nodes are added or removed.
     */
    private final List<MonitorNodeInfo> nodeInfos = new CopyOnWriteArrayList<>();
    /**
     * Keyed by node id; an entry exists only for a node that the last check or a later report
     * found alive.
     */
    private final ConcurrentMap<String, MonitorNodeLiveInfo> liveInfos = Maps.newConcurrentMap();
    /**
     * Counts consecutive failed checks per node id; the entry is dropped on success or report.
     */
    private final ConcurrentMap<String, Integer> offlineTimes = Maps.newConcurrentMap();
    /**
     * Guarded by this; null before start and after dispose.
     */
    private ScheduledExecutorService executor;

    public MonitoredNodesManager(List<MonitorNodeInfo> monitorNodeInfos) {
        if (monitorNodeInfos != null) {
            for (MonitorNodeInfo info : monitorNodeInfos) {
                nodeInfos.add(new MonitorNodeInfo(info));
            }
        }
    }

    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        List<MonitorNodeInfo> result = Lists.newArrayList();
        for (MonitorNodeInfo info : nodeInfos) {
            result.add(new MonitorNodeInfo(info));
        }
        return result;
    }

    /** The live nodes by node id. */
    public Map<String, MonitorNodeLiveInfo> getMonitorNodeLiveInfos() {
        // Returns a snapshot copy, so later checks do not change a map a caller already holds.
        return Maps.newLinkedHashMap(liveInfos);
    }

    /** How many checks in a row the node has not answered; 0 for a live or unknown node. */
    public int getOfflineTimes(String nodeId) {
        Integer times = offlineTimes.get(nodeId);
        return times == null ? 0 : times;
    }

    /**
     * A second call does nothing, but after dispose a new call starts a new executor.
     */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("MonitoredNodesChecker"));
        // The first round runs at once (delay 0). The catch keeps one failed round from stopping
        // later runs, because scheduleWithFixedDelay cancels the task once it throws.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    check();
                } catch (RuntimeException e) {
                    logger.warn("check monitored nodes failed.", e);
                }
            }
        }, 0, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /** Checks every enabled node once; disabled or removed nodes are no longer live. */
    void check() {
        List<String> checkedIds = Lists.newArrayList();
        for (MonitorNodeInfo info : nodeInfos) {
            // Skipped nodes never enter checkedIds, so the retainAll calls below clear their
            // state.
            if (!info.enabled || info.id == null) {
                continue;
            }
            checkedIds.add(info.id);
            if (isReachable(info.address)) {
                liveInfos.put(info.id, new MonitorNodeLiveInfo(info));
                offlineTimes.remove(info.id);
            } else {
                liveInfos.remove(info.id);
                // merge stores 1 for a node with no entry and adds 1 otherwise; three failed
                // rounds in a row give 3.
                offlineTimes.merge(info.id, 1, Integer::sum);
            }
        }
        // Drops entries for ids not checked this round, such as nodes disabled or removed since
        // the last round.
        liveInfos.keySet().retainAll(checkedIds);
        offlineTimes.keySet().retainAll(checkedIds);
    }

    /** A monitor message came from the node at this address. */
    public void reported(String address) {
        String reportedAddress = MonitorManagerUtils.trimLastSlash(address);
        for (MonitorNodeInfo info : nodeInfos) {
            if (info.enabled && info.id != null && StringUtils.isNotBlank(reportedAddress)
                    && reportedAddress.equalsIgnoreCase(MonitorManagerUtils.trimLastSlash(info.address))) {
                liveInfos.put(info.id, new MonitorNodeLiveInfo(info));
                offlineTimes.remove(info.id);
            }
        }
    }

    /**
     * The id is not checked for duplicates here; an update goes through removeMonitorNode first.
     */
    public void addMonitorNode(MonitorNodeInfo info) {
        nodeInfos.add(new MonitorNodeInfo(info));
    }

    public void removeMonitorNode(String nodeId) {
        // The loop walks a snapshot, so removing inside it is allowed and removes every entry with
        // the id; StringUtils.equals also matches a null id.
        for (MonitorNodeInfo info : nodeInfos) {
            if (StringUtils.equals(info.id, nodeId)) {
                nodeInfos.remove(info);
            }
        }
        liveInfos.remove(nodeId);
        offlineTimes.remove(nodeId);
    }

    public void updateMonitorNode(MonitorNodeInfo newInfo) {
        // The node has no live or offline state until the next round or report.
        removeMonitorNode(newInfo.id);
        addMonitorNode(newInfo);
    }

    private boolean isReachable(String address) {
        // A blank address counts as unreachable, so such a node gains one offline count each
        // round.
        if (StringUtils.isBlank(address)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CHECK_TIMEOUT);
            connection.setReadTimeout(CHECK_TIMEOUT);
            connection.setRequestMethod("GET");
            // Any status below 500, 401 and 404 included, counts as reachable; only a 5xx or no
            // answer counts as down.
            return connection.getResponseCode() < 500;
        } catch (IOException | IllegalArgumentException e) {
            logger.debug("monitored node " + address + " not reachable: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public synchronized void dispose() {
        if (executor != null) {
            // shutdownNow interrupts a round in progress; liveInfos keeps the values it held.
            executor.shutdownNow();
            executor = null;
        }
    }
}
