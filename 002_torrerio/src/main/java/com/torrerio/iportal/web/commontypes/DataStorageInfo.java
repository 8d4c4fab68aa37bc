/*
 * Public fields only: type is a DataItem.DataItemType, and the nested FileStorageInfo pairs a path
 * string with a SharedDirPathMapping.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 数据的存储信息：数据库型数据给出连接信息，文件型数据给出共享目录中的路径。
 */
public class DataStorageInfo {
    public DataItem.DataItemType type;
    public RegisterDBConnectionInfo connectionInfo;
    public FileStorageInfo file;

    /**
     * 文件型数据在共享目录中的存储信息。
     */
    public static class FileStorageInfo {
        public String iPortalDataPath;
        public SharedDirPathMapping sharedDirConfig;
    }
}
