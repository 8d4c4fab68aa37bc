/*
 * Writes an AlarmConfig into the given node through the inherited writeFields with
 * AlarmConfig.class. A null node is ignored and nothing is written.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;

import org.w3c.dom.Node;

/**
 * 把 AlarmConfig 写入监控告警节点：对象的字段写为节点的子元素。
 */
public class MonitorAlarmConfigWriter extends XMLNodeWriter<AlarmConfig> {

    @Override
    public void write(Node node, AlarmConfig value) {
        if (node == null) {
            return;
        }
        writeFields(node, value, AlarmConfig.class);
    }
}
