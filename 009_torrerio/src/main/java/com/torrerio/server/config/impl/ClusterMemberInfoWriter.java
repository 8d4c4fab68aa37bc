/*
 * Writer for ClusterMemberInfo whose fields go into the node through the inherited writeFields.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterMemberInfo;

import org.w3c.dom.Node;

/**
 * 把 ClusterMemberInfo 写入集群成员节点：对象的字段写为节点的子元素。
 */
public class ClusterMemberInfoWriter extends XMLNodeWriter<ClusterMemberInfo> {

    @Override
    public void write(Node node, ClusterMemberInfo value) {
        // A null node returns at once; nothing else is checked here.
        if (node == null) {
            return;
        }
        writeFields(node, value, ClusterMemberInfo.class);
    }
}
