/*
 * Loads the monitor configuration from one file into fields that the getters expose. The
 * constructor only stores the file, so parse must run first; until it does, the list getters
 * return empty lists and the single-object getters return null. parse converts each list section
 * and each single section through XMLTransformUtils.fromNode, using the element's own name as its
 * label, and assigns every field on each call. Calling parse again therefore rereads the file and
 * replaces all earlier results.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 解析门户监控配置文件（iportal-monitor.xml，根元素 monitor）：nodes/node 监控节点、alarmConfigs/alarmConfig 告警、
 * receiver 与 sender 监控信息的收发、dataSourceConnectionPoolInfo 监控记录库、tileSourceInfos 瓦片源和
 * cloudNodeSelectStrategies 云节点选择策略。各节点的子元素对应对象的字段。
 */
public class MonitorConfigParse {
    /**
     * Fixed at construction and read again by every call to parse.
     */
    private final File file;
    private List<MonitorNodeInfo> monitorNodeInfos = new ArrayList<>();
    private List<AlarmConfig> alarmConfigs = new ArrayList<>();
    private List<TileSourceInfo> iportalTileSourceInfos = new ArrayList<>();
    private List<IportalCloudNodeSelectStrategy> iportalCloudNodeSelectStrategies = new ArrayList<>();
    private MonitorReceiverConfig monitorReceiverConfig;
    private MonitorSenderConfig monitorSenderConfig;
    private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;

    public MonitorConfigParse(File file) {
        this.file = file;
    }

    /**
     * Converts one element to the given type, with its own node name as the only label. A missing
     * element gives null, so an absent section leaves its field null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T read(Node node, Class<T> type) {
        if (node == null) {
            return null;
        }
        // The cast is unchecked because fromNode returns Object; the one-entry name and class
        // arrays pair the element name with the target type.
        return (T) XMLTransformUtils.fromNode(node, new String[]{node.getNodeName()}, new Class[]{type}, true);
    }

    private static <T> List<T> readAll(Node parent, String childName, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Node node : XMLTool.getChildNodes(parent, childName)) {
            T value = read(node, type);
            // Elements that convert to null are skipped, so the list can be shorter than the
            // number of matching children.
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    public void parse() throws InvalidConfigException {
        Document doc = XMLTool.parse(file);
        // A file for which XMLTool.parse returns no document is reported as
        // InvalidConfigException. The throw comes before any assignment, so every field keeps its
        // previous value.
        if (doc == null) {
            throw new InvalidConfigException("invalid monitor config file: " + file);
        }
        Node monitor = doc.getDocumentElement();
        monitorNodeInfos = readAll(XMLTool.getChildNode(monitor, "nodes"), "node", MonitorNodeInfo.class);
        alarmConfigs = readAll(XMLTool.getChildNode(monitor, "alarmConfigs"), "alarmConfig", AlarmConfig.class);
        iportalTileSourceInfos = readAll(XMLTool.getChildNode(monitor, "tileSourceInfos"), "tileSourceInfo", TileSourceInfo.class);
        iportalCloudNodeSelectStrategies = readAll(XMLTool.getChildNode(monitor, "cloudNodeSelectStrategies"), "strategy",
                IportalCloudNodeSelectStrategy.class);
        // Each single section becomes null when its element is absent, replacing any value from an
        // earlier parse.
        monitorReceiverConfig = read(XMLTool.getChildNode(monitor, "receiver"), MonitorReceiverConfig.class);
        monitorSenderConfig = read(XMLTool.getChildNode(monitor, "sender"), MonitorSenderConfig.class);
        monitorRecordDSCPInfo = read(XMLTool.getChildNode(monitor, "dataSourceConnectionPoolInfo"), DataSourceConnectionPoolInfo.class);
    }

    /**
     * Returns the field itself, so changes a caller makes are seen by later callers until the next
     * parse replaces the list.
     */
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        return monitorNodeInfos;
    }

    public List<AlarmConfig> getAlarmConfigs() {
        return alarmConfigs;
    }

    public List<TileSourceInfo> getIportalTileSourceInfos() {
        return iportalTileSourceInfos;
    }

    public List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies() {
        return iportalCloudNodeSelectStrategies;
    }

    public MonitorReceiverConfig getMonitorReceiverConfig() {
        return monitorReceiverConfig;
    }

    public MonitorSenderConfig getMonitorSenderConfig() {
        return monitorSenderConfig;
    }

    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return monitorRecordDSCPInfo;
    }
}
