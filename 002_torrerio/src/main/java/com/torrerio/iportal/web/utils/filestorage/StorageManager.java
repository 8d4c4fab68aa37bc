package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorConfigManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import java.io.File;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The storages of the portal's data: the data storage (files), the relationship storage and the
 * tile storage (both data catalog services). The data storage setting comes from the monitor
 * configuration, the other two from iportal-storage.xml of the config directory.
 */
public class StorageManager {
    private static final String STORAGE_CONFIG_FILE = "iportal-storage.xml";
    private static final String DATACATALOG_PATH = "/services/datacatalog/rest/datacatalog";
    private static volatile StorageManager instance;
    private static final LocLogger logger = LogUtil.getLocLogger(StorageManager.class);

    private MonitorConfigManager monitorConfigManager;
    private DataStorageSetting dataStorageSetting;
    private IportalRSStorageSetting rsStorageSetting;
    private IportalTileStorageSetting tileStorageSetting;
    private Storage storageInstance;
    private Storage rsStorageInstance;
    private Storage tileStorageInstance;

    public static StorageManager getInstance() {
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the data storage setting of the monitor configuration and reads the relationship and
     * tile storage settings; the storages are built again on next use.
     */
    public synchronized void setMonitorConfigManager(MonitorConfigManager value) {
        this.monitorConfigManager = value;
        this.dataStorageSetting = value == null ? null : value.getDataStorageSetting();
        File file = new File(Tool.getConfigPath(), STORAGE_CONFIG_FILE);
        Document doc = file.isFile() ? XMLTool.parse(file) : null;
        this.rsStorageSetting = (IportalRSStorageSetting) readNode(doc, IportalRSStorageSetting.ROOTALIASNAME,
                IportalRSStorageSetting.class);
        this.tileStorageSetting = (IportalTileStorageSetting) readNode(doc, "tileStorage",
                IportalTileStorageSetting.class);
        this.storageInstance = null;
        this.rsStorageInstance = null;
        this.tileStorageInstance = null;
    }

    private static Object readNode(Document doc, String name, Class<?> clazz) {
        Node node = doc == null ? null : XMLTool.getChildNode(doc.getDocumentElement(), name);
        if (node == null || !node.hasChildNodes()) {
            return null;
        }
        return XMLTransformUtils.fromNode(node, new String[] {name}, new Class[] {clazz}, true);
    }

    /**
     * 9.1.0 升级：本地文件存储中旧的单文件 ".b" 存储项移到当前的分级 ".data" 布局。Runs at every
     * start, before the monitor configuration is handed over, so without a data storage setting the
     * one of iportal-storage.xml is taken. Other storage kinds are left alone.
     */
    public void upgradeDataStorage910() {
        DataStorageSetting setting = dataStorageSetting;
        if (setting == null) {
            File file = new File(Tool.getConfigPath(), STORAGE_CONFIG_FILE);
            Document doc = file.isFile() ? XMLTool.parse(file) : null;
            setting = (DataStorageSetting) readNode(doc, DataStorageSetting.ROOTALIASNAME, DataStorageSetting.class);
        }
        if (setting == null || StringUtils.isBlank(setting.basePath)) {
            return;
        }
        Storage storage = StorageGenerator.getInstance().generate(setting);
        if (storage instanceof FileStorageImpl) {
            int moved = ((FileStorageImpl) storage).moveOldDataFiles();
            if (moved > 0) {
                logger.info("Moved " + moved + " stored items to the current data storage layout.");
            }
        }
    }

    public DataStorageSetting getStorage() {
        return dataStorageSetting;
    }

    public IportalRSStorageSetting getRSStorage() {
        return rsStorageSetting;
    }

    public IportalTileStorageSetting getTileStorage() {
        return tileStorageSetting;
    }

    public synchronized Storage getStorageInstance() {
        if (storageInstance == null) {
            storageInstance = StorageGenerator.getInstance().generate(dataStorageSetting);
        }
        return storageInstance;
    }

    /**
     * Null when no relationship storage is configured.
     */
    public synchronized Storage getRSStorageInstance() {
        if (rsStorageInstance == null && rsStorageSetting != null) {
            rsStorageInstance = rsStorageSetting.supportCloudNative
                    ? new CloudRelationshipStorageImpl(rsStorageSetting)
                    : new RelationshipStorageImpl(rsStorageSetting);
        }
        return rsStorageInstance;
    }

    /**
     * Null when no tile storage is configured.
     */
    public synchronized Storage getTileStorageInstance() {
        if (tileStorageInstance == null && tileStorageSetting != null) {
            tileStorageInstance = new TileStorageImpl(tileStorageSetting);
        }
        return tileStorageInstance;
    }

    /**
     * The REST address of the relationship data of the data catalog; null without a relationship
     * storage.
     */
    public String getRSUrl() {
        if (rsStorageSetting == null) {
            return null;
        }
        String address = rsStorageSetting.supportCloudNative ? rsStorageSetting.address + "iserver"
                : rsStorageSetting.address;
        return address + DATACATALOG_PATH + "/relationship";
    }

    public synchronized void destroy() {
        storageInstance = null;
        rsStorageInstance = null;
        tileStorageInstance = null;
        instance = null;
    }
}
