/*
 * Reads a server configuration XML document and pulls out two data-source connection-pool
 * settings: one from the root's "storage" child and one from its "readonlyStorage" child. Each is
 * kept in a field, and its getter runs SensitiveFieldUtil.decrypt on it before returning it.
 * parse() has to run before the getters, because the fields stay null until it fills them. A
 * "readonlyStorage" element is only read when a "storage" element is also present.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.InputStream;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class StructureddataStorageParser extends ConfigParser {

    static ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
    /**
     * The logger is registered under ConfigParser's class, so its messages carry the parent
     * parser's category rather than this class's.
     */
    final static LocLogger logger = LogUtil.getLocLogger(ConfigParser.class, resourceManager);
    /**
     * Set only by parseSettings, and only when the "storage" element converts to a
     * DataSourceConnectionPoolInfo.
     */
    DataSourceConnectionPoolInfo storageSetting;
    /**
     * Set only when a "readonlyStorage" element exists, the "storage" element also exists, and the
     * conversion succeeds.
     */
    DataSourceConnectionPoolInfo readonlyStorageSetting;

    public StructureddataStorageParser(File configFile) {
        super(configFile);
    }

    public StructureddataStorageParser(InputStream configFile, String configName) {
        super(configFile, configName);
    }

    /**
     * 数据源信息持久化存储
     */
    public DataSourceConnectionPoolInfo getStorageSetting() {
        // 得到解密之后的值
        SensitiveFieldUtil.decrypt(storageSetting);
        return storageSetting;
    }

    /**
     * 数据源信息持久化存储
     */
    public DataSourceConnectionPoolInfo getReadonlyStorageSetting() {
        // 得到解密之后的值
        SensitiveFieldUtil.decrypt(readonlyStorageSetting);
        return readonlyStorageSetting;
    }

    @Override
    public void parse() throws InvalidConfigException {
        Document doc = loadDocument();
        parseSettings(doc);
    }

    private void parseSettings(Document doc) {
        // The document's first child node is taken as the root element whose children are
        // searched.
        Node root = doc.getChildNodes().item(0);
        Node storage = XMLTool.getChildNode(root, "storage");
        Object obj = null;
        // Without a "storage" element the method returns here, so "readonlyStorage" is never
        // examined and both fields keep their earlier values.
        if (storage == null) {
            return;
        }
        //处理 storage 信息  数据源持久化存储
        try {
            // A RuntimeException from the XML-to-object conversion is logged as a warning rather
            // than thrown, leaving obj null.
            obj = XMLTransformUtils.fromNode(storage, new String[]{"storage"},
                    new Class[]{DataSourceConnectionPoolInfo.class});
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(ServerConfigResource.IPORTALSETTINGPARSER_PARSE_ERROR), e);
        }
        // The instanceof test also rejects null, so a failed or mismatched conversion leaves the
        // field unchanged.
        if (obj instanceof DataSourceConnectionPoolInfo) {
            storageSetting = (DataSourceConnectionPoolInfo) obj;
        }


        Node readStorage = XMLTool.getChildNode(root, "readonlyStorage");
        if (readStorage == null) {
            return;
        }
        //处理 readStorage 信息  数据源持久化存储
        obj = null;
        try {
            obj = XMLTransformUtils.fromNode(readStorage, new String[]{"readonlyStorage"},
                    new Class[]{DataSourceConnectionPoolInfo.class});
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(ServerConfigResource.IPORTALSETTINGPARSER_PARSE_ERROR), e);
        }
        if (obj instanceof DataSourceConnectionPoolInfo) {
            readonlyStorageSetting = (DataSourceConnectionPoolInfo) obj;
        }

    }

}
