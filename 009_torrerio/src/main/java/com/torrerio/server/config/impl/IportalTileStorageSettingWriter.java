/*
 * Writer storing an IportalTileStorageSetting's fields into a node through writeFields.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.IportalTileStorageSetting;

import org.w3c.dom.Node;

/**
 * 把 IportalTileStorageSetting 写入门户瓦片存储节点：对象的字段写为节点的子元素。
 */
public class IportalTileStorageSettingWriter extends XMLNodeWriter<IportalTileStorageSetting> {

    @Override
    public void write(Node node, IportalTileStorageSetting value) {
        // Returns without writing when the node is null; the value is not checked.
        if (node == null) {
            return;
        }
        writeFields(node, value, IportalTileStorageSetting.class);
    }
}
