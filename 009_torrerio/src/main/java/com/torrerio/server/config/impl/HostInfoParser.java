package com.torrerio.server.config.impl;

import com.torrerio.server.config.HostInfo;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * 把主机信息节点解析为 HostInfo：节点的子元素对应对象的字段，节点名即元素名（与 XMLNodeWriter.writeFields 所写的形式相同）。
 */
public class HostInfoParser extends NodeSettingParser<HostInfo> {

    /** The setting of the node; null for a null node or one that is not an element. */
    @Override
    public HostInfo parse(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        return (HostInfo) XMLTransformUtils.fromNode(node, new String[]{node.getNodeName()}, new Class[]{HostInfo.class}, true);
    }
}
