/*
 * Writer for ClusterServiceConfig that hands the node and value to the inherited writeFields.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterServiceConfig;

import org.w3c.dom.Node;

/**
 * 把 ClusterServiceConfig 写入集群服务节点：对象的字段写为节点的子元素。
 */
public class ClusterServiceConfigWriter extends XMLNodeWriter<ClusterServiceConfig> {

    @Override
    public void write(Node node, ClusterServiceConfig value) {
        // Returns without writing for a null node; the value is passed on unchecked.
        if (node == null) {
            return;
        }
        writeFields(node, value, ClusterServiceConfig.class);
    }
}
