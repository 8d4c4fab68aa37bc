/*
 * Gives the web layer read access to the nodes tracked by a MonitorManager: static node
 * descriptions, live node status, cloud node select strategies and tile sources. A single shared
 * instance is obtained through getInstance or swapped with setInstance, and setMonitorManager must
 * be called on it before any lookup, since each query goes through that manager. Lookups by id,
 * address or server type return the first matching node in list order, while the tile source
 * lookup keeps the last match. The selection methods filter nodes by a capability flag and pick
 * one at random with a SecureRandom.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorNodeLiveInfo;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MonitorNodesInfoUtils {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object published by another thread.
     */
    private static volatile MonitorNodesInfoUtils instance = null;

    /**
     * Null until setMonitorManager is called; the query methods dereference it directly, so they
     * fail before then, and isMonitorManagerInitialized lets callers check first.
     */
    private MonitorManager monitorManager;
    public static final String LOCAL_NODE_ID = "local";
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(MonitorNodesInfoUtils.class, resourceManager);
    /**
     * Shared by both random node pickers.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Private, so the shared instance is created only by getInstance.
     */
    private MonitorNodesInfoUtils() {
    }

    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        // A list with elements is returned as given by the monitored nodes manager; null or empty
        // becomes an immutable empty list, so callers never get null but must not add to the
        // result.
        List list = monitorManager.getMonitoredNodesManager().getMonitorNodeInfos();
        if (CollectionUtils.isNotEmpty(list)) {
            return list;
        }
        return Collections.emptyList();
    }

    public List<MonitorNodeLiveInfo> getLiveMonitorNodeInfos() {
        // Copies the map values into a new mutable list, so changes to the result do not touch the
        // manager's map; a null or empty map yields an empty list.
        Map<String, MonitorNodeLiveInfo> liveInfoMap = monitorManager.getMonitoredNodesManager().getMonitorNodeLiveInfos();
        if (liveInfoMap == null || liveInfoMap.size() == 0) {
            return Lists.newArrayList();
        } else {
            return Lists.newArrayList(liveInfoMap.values());
        }
    }

    public MonitorNodeInfo getAvailableHostedMonitorNodeInfo() {
        // Picks among live nodes whose servicePublishable flag is set; null when there are none.
        return selectNodeInfo(NodeRole.PUBLISHER);
    }

    /**
     * 从非云原生且可发布服务的传统节点中随机返回一个
     * @return 传统发布节点，没有时返回null
     */
    public MonitorNodeInfo getTraditionalHostedMonitorNode() {
        // Works on the static node list rather than the live map used by selectNodeInfo.
        List<MonitorNodeInfo> nodes = getMonitorNodeInfos();
        List<MonitorNodeInfo> filterNodes = new ArrayList<>();
        for (MonitorNodeInfo monitorNodeInfo : nodes) {
            // 可以发布服务且不支持云原生的节点，表示是传统节点
            if (!monitorNodeInfo.supportCloudNative && monitorNodeInfo.servicePublishable) {
                filterNodes.add(monitorNodeInfo);
            }
        }
        if (CollectionUtils.isEmpty(filterNodes)) {
            return null;
        }
        // Uniform pick: with three candidates nextInt(3) returns 0, 1 or 2.
        int index = random.nextInt(filterNodes.size());
        return filterNodes.get(index);
    }

    public MonitorNodeInfo getAvailablePrecheckMonitorNodeInfo() {
        return selectNodeInfo(NodeRole.PRECHECKER);
    }

    /**
     * Collects the live nodes whose flag matches the role, so a node with both servicePublishable
     * and servicePrecheckAvailable set qualifies for both roles. The chosen live entry itself is
     * returned, typed as MonitorNodeInfo. The live map is iterated directly, so it must not be
     * null here.
     */
    private MonitorNodeInfo selectNodeInfo(NodeRole nodeRole) {
        Map<String, MonitorNodeLiveInfo> liveInfoMap = monitorManager.getMonitoredNodesManager().getMonitorNodeLiveInfos();
        List<MonitorNodeLiveInfo> selectedNodes = new ArrayList<>();
        for (MonitorNodeLiveInfo monitorNodeLiveInfo : liveInfoMap.values()) {
            switch (nodeRole) {
                case PUBLISHER:
                    if (monitorNodeLiveInfo.servicePublishable) {
                        selectedNodes.add(monitorNodeLiveInfo);
                    }
                    break;
                case PRECHECKER:
                    if (monitorNodeLiveInfo.servicePrecheckAvailable) {
                        selectedNodes.add(monitorNodeLiveInfo);
                    }
                    break;
            }
        }
        if (CollectionUtils.isEmpty(selectedNodes)) {
            return null;
        }
        int index = random.nextInt(selectedNodes.size());
        return selectedNodes.get(index);
    }

    /**
     * @param nodeID 根据nodeid查找监控节点对象
     */
    public MonitorNodeInfo getMonitorNodeInfoById(String nodeID) {
        MonitorNodeInfo monitorNodeInfo = null;
        List<MonitorNodeInfo> monitorNodeInfos = getMonitorNodeInfos();
        if (null != monitorNodeInfos) {
            for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
                // equals is called on nodeID, so it must not be null; an id that matches no node
                // leaves the result null.
                if (nodeID.equals(nodeInfo.id)) {
                    monitorNodeInfo = nodeInfo;
                    break;
                }
            }
        }
        return monitorNodeInfo;
    }

    public void setMonitorManager(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }

    public boolean isMonitorManagerInitialized() {
        return monitorManager != null;
    }

    /**
     * Double-checked locking: the outer check skips the class lock once the instance exists, and
     * the inner check stops two threads that both saw null from creating two instances.
     */
    public static MonitorNodesInfoUtils getInstance() {
        // 双重检查锁定
        if (instance == null) {
            synchronized (MonitorNodesInfoUtils.class) {
                if (instance == null) {
                    instance = new MonitorNodesInfoUtils();
                }
            }
        }
        return instance;
    }

    // 替换当前的单例实例
    public static void setInstance(MonitorNodesInfoUtils monitorNodesInfoUtils) {
        // Uses the same class lock as getInstance, so a replacement cannot interleave with lazy
        // creation; later getInstance calls return the given object, and passing null makes the
        // next call create a fresh one.
        synchronized (MonitorNodesInfoUtils.class) {
            instance = monitorNodesInfoUtils;
        }
    }

    /**
     * 据地址获取MonitorNodeInfo
     *
     * @param address 监控节点的address
     */
    public MonitorNodeInfo getMonitorNodeInfoByAddress(String address) {
        // A null or empty address gives null without scanning.
        if (StringUtils.isEmpty(address)) {
            return null;
        }
        MonitorNodeInfo monitorNodeInfo = null;
        List<MonitorNodeInfo> monitorNodeInfos = getMonitorNodeInfos();
        String cloudURL = address.replace(":80/", "/").replace(":443/", "/");
        if (null != monitorNodeInfos) {
            for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
                boolean matched = cloudURL.equals(nodeInfo.address.replace(":80/", "/").replace(":443/", "/"));
                if (matched) {
                    monitorNodeInfo = nodeInfo;
                    break;
                }
            }
        }
        return monitorNodeInfo;
    }

    /**
     * Chooses which capability flag selectNodeInfo filters on.
     */
    private enum NodeRole {
        PUBLISHER,
        PRECHECKER;
    }

    public List<IportalCloudNodeSelectStrategy> getCloudNodeSelectStrategies() {
        return monitorManager.getCloudNodeSelectStrategies();
    }

    /**
     * 遍历当前监控到的瓦片服务列表，返回最后一个符合条件的瓦片服务
     */
    public TileSourceInfo getAvailableTileSource(TileType tileType) {
        if (tileType == null) {
            return null;
        }
        List<TileSourceInfo> tileSourceInfos = monitorManager.getTileSourceInfos();
        TileSourceInfo availableTileSource = null;
        // Each match overwrites the previous one, so with sources A then B both supporting the
        // type, B is returned; null when none supports it.
        for (TileSourceInfo tileSourceInfo : tileSourceInfos) {
            if (ArrayUtils.contains(tileSourceInfo.getSupportedTileTypes(), tileType)) {
                availableTileSource = tileSourceInfo;
                // 此处以找到最后一个符合条件的tilesource为准
            }
        }
        return availableTileSource;
    }

    /**
     * 获取iPortal的monitorNodeInfos，判断是否有iserver-DS(数据科学)服务器
     *
     * @return 是否存在数据科学服务器
     */
    public boolean isDataScienceServerExist() {
        List<MonitorNodeInfo> monitorNodeInfos = getMonitorNodeInfos();
        boolean returnValue = false;
        if (monitorNodeInfos != null) {
            // Stops at the first data science node found.
            for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
                if (MonitorNodeInfo.ServerType.ISERVER_DATA_SCIENCE.equals(nodeInfo.serverType)) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * 获取数据科学服务器地址
     */
    public String getDataScienceServerAddress() {
        List<MonitorNodeInfo> monitorNodeInfos = getMonitorNodeInfos();
        String address = null;
        if (monitorNodeInfos != null) {
            // Returns the address of the first data science node in list order, or null when there
            // is none.
            for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
                boolean serverTypeEqual = MonitorNodeInfo.ServerType.ISERVER_DATA_SCIENCE == nodeInfo.serverType;
                if (serverTypeEqual) {
                    address = nodeInfo.address;
                    break;
                }
            }
        }
        return address;
    }

    /**
     * 获取数据科学服务器的token
     */
    public String getDataScineceServerAdminToken(String dataScienceServerAddress) {
        List<MonitorNodeInfo> monitorNodeInfos = getMonitorNodeInfos();
        String adminToken = null;
        if (monitorNodeInfos != null) {
            for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
                // Both the server type and the address must match; StringUtils.equals treats two
                // nulls as equal, so a null argument matches a data science node that has no
                // address.
                boolean serverTypeEqual = MonitorNodeInfo.ServerType.ISERVER_DATA_SCIENCE == nodeInfo.serverType;
                if (serverTypeEqual && StringUtils.equals(nodeInfo.address, dataScienceServerAddress)) {
                    adminToken = nodeInfo.managerToken;
                    break;
                }
            }
        }
        return adminToken;
    }

}
