/*
 * Writes a MonitorSenderConfig into the given node through the inherited writeFields with
 * MonitorSenderConfig.class. A null node leaves nothing written.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MonitorSenderConfig;

import org.w3c.dom.Node;

/**
 * 把 MonitorSenderConfig 写入监控信息发送节点：对象的字段写为节点的子元素。
 */
public class MonitorSenderWriter extends XMLNodeWriter<MonitorSenderConfig> {

    @Override
    public void write(Node node, MonitorSenderConfig value) {
        if (node == null) {
            return;
        }
        writeFields(node, value, MonitorSenderConfig.class);
    }
}
