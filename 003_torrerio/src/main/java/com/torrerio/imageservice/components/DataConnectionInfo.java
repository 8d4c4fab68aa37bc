/*
 * Serializable description of an image data source. It holds a connection kind (single file,
 * dataset, image folder or list file), a server or path, a database name, user, password and type,
 * dataset names, folder options such as extension and recursion, a process count and a copy flag.
 * getServer returns the stored server unchanged, while getRealServer passes it through
 * ImageServiceServerConvertUtil.serverConvert on each call. equals and hashCode cover the same
 * complete field set.
 */
package com.torrerio.imageservice.components;

import com.torrerio.imageservice.util.ImageServiceServerConvertUtil;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;
import java.util.Objects;

public class DataConnectionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while it stays unchanged;
     * changing it makes previously serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID =2612987246073659123L;

    private String description;
    private CollectionType type;
    /**
     * Marked with the DataPath annotation from the services SPI. getRealServer exposes the
     * converted form of this raw value.
     */
    @DataPath
    private String server;
    private String database;
    private String user;
    @SensitiveField
    private String password;//数据库密码||文件夹类型
    private String datasetName;
    private String datasetMosaicCopyName;
    private String dbType;//数据库类型
    private String ext; // 文件夹类型
    private boolean recursive; // 文件夹类型
    private int processCount;
    private boolean copyData;

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * These four kinds are compared with == in equals, which is correct for enum constants.
     */
    public enum CollectionType {
        SINGLEFILE, DATASET, IMAGEFOLDER,LISTFILE
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CollectionType getType() {
        return type;
    }

    public void setType(CollectionType type) {
        this.type = type;
    }

    public String getServer() {
        return server;
    }

    /**
     * The value is converted on every call and never cached, so a change made through setServer
     * shows up immediately. A null server is passed straight to the converter.
     */
    public String getRealServer(){
        return ImageServiceServerConvertUtil.serverConvert(server);
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getExt() { return ext; }

    public void setExt(String ext) { this.ext = ext; }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public int getProcessCount() {
        return processCount;
    }

    public void setProcessCount(int processCount) {
        this.processCount = processCount;
    }

    public boolean isCopyData() {
        return copyData;
    }

    public void setCopyData(boolean copyData) {
        this.copyData = copyData;
    }

    public String getDatasetMosaicCopyName() {
        return datasetMosaicCopyName;
    }

    public void setDatasetMosaicCopyName(String datasetMosaicCopyName) {
        this.datasetMosaicCopyName = datasetMosaicCopyName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataConnectionInfo that = (DataConnectionInfo) o;
        // All thirteen fields take part, password included. Objects.equals boxes the primitive
        // fields and compares them by value, so processCount 4 equals 4.
        return Objects.equals(description, that.description) && type == that.type && Objects.equals(server, that.server) && Objects.equals(database, that.database) && Objects.equals(user, that.user) && Objects.equals(password, that.password) && Objects.equals(datasetName, that.datasetName) && Objects.equals(dbType, that.dbType) && Objects.equals(ext, that.ext) && Objects.equals(processCount, that.processCount) && Objects.equals(copyData, that.copyData) && Objects.equals(recursive, that.recursive) && Objects.equals(datasetMosaicCopyName, that.datasetMosaicCopyName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, so equal instances get equal hash codes.
        // Changing any field after putting the object in a hash-based collection changes its hash.
        return Objects.hash(description, type, server, database, user, password, datasetName, dbType, ext, processCount, copyData, recursive, datasetMosaicCopyName);
    }
}
