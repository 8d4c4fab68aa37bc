package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * 把集群成员节点解析为 ClusterMemberInfo：节点的子元素对应对象的字段，节点名即元素名（与 XMLNodeWriter.writeFields 所写的形式相同）。
 */
public class ClusterMemberInfoParser extends NodeSettingParser<ClusterMemberInfo> {

    /** The setting of the node; null for a null node or one that is not an element. */
    @Override
    public ClusterMemberInfo parse(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        return (ClusterMemberInfo) XMLTransformUtils.fromNode(node, new String[]{node.getNodeName()}, new Class[]{ClusterMemberInfo.class}, true);
    }
}
