package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * 把集群服务节点解析为 ClusterServiceConfig：节点的子元素对应对象的字段，节点名即元素名（与 XMLNodeWriter.writeFields 所写的形式相同）。
 */
public class ClusterServiceConfigParser extends NodeSettingParser<ClusterServiceConfig> {

    /** The setting of the node; null for a null node or one that is not an element. */
    @Override
    public ClusterServiceConfig parse(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        return (ClusterServiceConfig) XMLTransformUtils.fromNode(node, new String[]{node.getNodeName()}, new Class[]{ClusterServiceConfig.class}, true);
    }
}
