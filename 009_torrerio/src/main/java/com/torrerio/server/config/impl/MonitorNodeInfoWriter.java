/*
 * Writes a MonitorNodeInfo into the given node through the inherited writeFields with
 * MonitorNodeInfo.class. A null node is skipped.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MonitorNodeInfo;

import org.w3c.dom.Node;

/**
 * 把 MonitorNodeInfo 写入监控节点节点：对象的字段写为节点的子元素。
 */
public class MonitorNodeInfoWriter extends XMLNodeWriter<MonitorNodeInfo> {

    @Override
    public void write(Node node, MonitorNodeInfo value) {
        if (node == null) {
            return;
        }
        writeFields(node, value, MonitorNodeInfo.class);
    }
}
