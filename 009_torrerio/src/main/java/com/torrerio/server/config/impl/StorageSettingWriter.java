/*
 * Writes a StorageSetting into its node, replacing the node's attributes and children with the
 * setting's fields.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.StorageSetting;

import org.w3c.dom.Node;

/**
 * 把 StorageSetting 写入存储节点：对象的字段写为节点的子元素。
 */
public class StorageSettingWriter extends XMLNodeWriter<StorageSetting> {

    @Override
    public void write(Node node, StorageSetting value) {
        // A null node is skipped, but a null value leaves the node emptied, because writeFields
        // clears it first.
        if (node == null) {
            return;
        }
        writeFields(node, value, StorageSetting.class);
    }
}
