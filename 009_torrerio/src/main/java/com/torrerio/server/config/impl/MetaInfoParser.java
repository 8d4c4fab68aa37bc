package com.torrerio.server.config.impl;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * 把服务元信息节点解析为 MetaInfo：节点的子元素对应对象的字段，节点名即元素名（与 XMLNodeWriter.writeFields 所写的形式相同）。
 */
public class MetaInfoParser extends NodeSettingParser<MetaInfo> {

    /** The setting of the node; null for a null node or one that is not an element. */
    @Override
    public MetaInfo parse(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        return (MetaInfo) XMLTransformUtils.fromNode(node, new String[]{node.getNodeName()}, new Class[]{MetaInfo.class}, true);
    }
}
