package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.DataStorageSetting;

/**
 * Builds the data storage that a data storage setting describes: a local directory, an FTP server,
 * an OSS bucket or a data store service.
 */
public class StorageGenerator {
    private static final StorageGenerator INSTANCE = new StorageGenerator();

    public static StorageGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * A setting without a file class is a local directory.
     */
    public Storage generate(DataStorageSetting setting) {
        DataStorageSetting.FileType fileClass = setting == null || setting.fileClass == null
                ? DataStorageSetting.FileType.FILE : setting.fileClass;
        DataStorageSetting value = setting == null ? new DataStorageSetting() : setting;
        switch (fileClass) {
            case FTP:
                return new FTPStorageImpl(value);
            case OSS:
                return new OSSStorageImpl(value);
            case DATASTORE:
                return new DataStoreStorageImpl(value);
            case FILE:
            default:
                return new FileStorageImpl(value);
        }
    }
}
