/*
 * Parser bound to one file: parse() reads it and stores the result, which getDataStorageSetting()
 * then returns, so parse must run first.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 解析门户数据存储配置文件（iportal-storage.xml）：根元素下的 storage 节点即 DataStorageSetting。
 */
public class DataStorageSettingParser {
    private final File file;
    private DataStorageSetting dataStorageSetting;

    public DataStorageSettingParser(File file) {
        this.file = file;
    }

    public void parse() {
        Document doc = XMLTool.parse(file);
        Node storage = doc == null ? null : XMLTool.getChildNode(doc.getDocumentElement(), "storage");
        // No document, no storage child or an empty one leaves the field as it was: null before
        // any success, or the earlier result on a repeated parse.
        if (storage != null && storage.hasChildNodes()) {
            dataStorageSetting = (DataStorageSetting) XMLTransformUtils.fromNode(storage, new String[]{"storage"},
                    new Class[]{DataStorageSetting.class}, true);
        }
    }

    public DataStorageSetting getDataStorageSetting() {
        return dataStorageSetting;
    }
}
