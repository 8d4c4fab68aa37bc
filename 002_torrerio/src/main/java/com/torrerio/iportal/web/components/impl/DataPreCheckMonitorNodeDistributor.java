/*
 * Hands out live monitor nodes to data-publishing prechecks while capping how many tasks each node
 * runs at once. aquireIdleNode keeps only live nodes with precheck available, picks one at random
 * and claims a slot in that node's counter. aquireIdleNodeTill retries once a second. Callers must
 * pass the node id to freeNode when the task ends, or the slot stays taken. The counters live in a
 * concurrent map shared by all callers.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorNodeLiveInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Description: 将监控结点分配给数据发布
 */
public class DataPreCheckMonitorNodeDistributor {

    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataPreCheckMonitorNodeDistributor.class, resourceManager);

    private static final int defaultMaxWorkingTaskCountPerNode = 1;
    /**
     * Per-node-id count of claimed slots; an entry is created on the first pick of that node and
     * is never removed.
     */
    private Map<String, AtomicInteger> nodeTaskCounters = Maps.newConcurrentMap();


    /**
     * The default of 1 allows one task per node; a value of 0 or less makes every pick return
     * null, since a counter is at least 1 right after incrementing.
     */
    private int maxWorkingTaskCountPerNode = defaultMaxWorkingTaskCountPerNode;

    public void setMaxWorkingTaskCountPerNode(int maxWorkingTaskCountPerNode) {
        this.maxWorkingTaskCountPerNode = maxWorkingTaskCountPerNode;
    }

    /**
     * Returns null when no suitable node is live or when the randomly chosen node is full; other
     * nodes are not tried on that call.
     */
    public MonitorNodeInfo aquireIdleNode() {
        List<MonitorNodeLiveInfo> idleNodes = getLiveNodes();
        if (CollectionUtils.isEmpty(idleNodes)) {
            logger.debug("there is no live node for precheck");
            return null;
        }
        return pickNode(idleNodes);
    }

    /**
     * A timeout of 0 waits until a node is claimed; otherwise seconds is compared before it is
     * incremented, so a timeout of 3 sleeps 4 times and makes 5 attempts before returning null,
     * and an interrupted sleep propagates as InterruptedException.
     */
    public MonitorNodeInfo aquireIdleNodeTill(long timeoutInSeconds) throws InterruptedException {
        MonitorNodeInfo monitorNodeInfo = aquireIdleNode();
        long seconds = 0;
        while (monitorNodeInfo == null) {
            TimeUnit.SECONDS.sleep(1);
            monitorNodeInfo = aquireIdleNode();
            if (timeoutInSeconds == 0) {
                continue;
            }
            if (timeoutInSeconds <= seconds++) {
                break;
            }
        }
        return monitorNodeInfo;
    }

    /**
     * Protected, together with isSuitableNode, so a subclass can change which live nodes qualify.
     */
    protected List<MonitorNodeLiveInfo> getLiveNodes() {
        List<MonitorNodeLiveInfo> suitableNodes = Lists.newArrayList();
        for (MonitorNodeLiveInfo monitorNodeLiveInfo : MonitorNodesInfoUtils.getInstance().getLiveMonitorNodeInfos()) {
            if (isSuitableNode(monitorNodeLiveInfo)) {
                suitableNodes.add(monitorNodeLiveInfo);
            }
        }
        return suitableNodes;
    }

    protected boolean isSuitableNode(MonitorNodeLiveInfo monitorNodeLiveInfo) {
        return monitorNodeLiveInfo.servicePrecheckAvailable;
    }

    @SuppressWarnings("ConstantConditions")
    private MonitorNodeLiveInfo pickNode(List<MonitorNodeLiveInfo> idleNodes) {
        MonitorNodeLiveInfo nodeInfo = idleNodes.get(new SecureRandom().nextInt(idleNodes.size()));
        AtomicInteger atomInt = new AtomicInteger();
        // putIfAbsent keeps one counter per node even when two threads pick the same new node
        // together, because the thread that loses adopts the stored counter.
        AtomicInteger previousValue = nodeTaskCounters.putIfAbsent(nodeInfo.id, atomInt);
        if (previousValue != null) {
            atomInt = previousValue;
        }
        // Increment-then-check claims a slot atomically: with limit 1 and the counter at 1, it
        // becomes 2, exceeds the limit and is rolled back to 1 before null is returned.
        if (atomInt.incrementAndGet() <= maxWorkingTaskCountPerNode) {
            String desc = nodeInfo.id;
            logger.debug("Current idle node count = {};distributed node id={}", idleNodes.size(), desc);
            return nodeInfo;
        }
        atomInt.decrementAndGet();
        return null;
    }

    /**
     * Ids that were never picked are ignored, and a free on a counter already at 0 goes to -1 and
     * is restored to 0, so extra frees cannot raise capacity.
     */
    public void freeNode(String monitorInstanceId) {
        AtomicInteger atomInt = nodeTaskCounters.get(monitorInstanceId);
        if (atomInt == null) {
            return;
        }
        int result = atomInt.decrementAndGet();
        if (result < 0) {
            atomInt.incrementAndGet();
        }
    }
}
