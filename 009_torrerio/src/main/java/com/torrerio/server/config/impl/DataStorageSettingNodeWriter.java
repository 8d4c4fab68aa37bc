/*
 * Writer putting a DataStorageSetting's fields into a node via writeFields.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.DataStorageSetting;

import org.w3c.dom.Node;

/**
 * 把 DataStorageSetting 写入门户数据存储节点：对象的字段写为节点的子元素。
 */
public class DataStorageSettingNodeWriter extends XMLNodeWriter<DataStorageSetting> {

    @Override
    public void write(Node node, DataStorageSetting value) {
        // A null node is skipped; the value itself is passed on unchecked.
        if (node == null) {
            return;
        }
        writeFields(node, value, DataStorageSetting.class);
    }
}
