/*
 * Image tileset whose config and data are read from and written to local files through commons-io.
 * The constructor passes the path to the base class, then reads the config bytes from this.config
 * and hands them to initMetadata. getData returns null both for a missing file and for a read
 * error, logging a warning on error, and a failed write is only logged.
 */
package com.torrerio.services.tilesource;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 从本地文件读写配置的影像切片集
 */
public class LocalCacheImageTileset extends RealspaceImageTilesetBase {

    public LocalCacheImageTileset(String path) {
        super(path);
        // this.config is read only after super(path) returns.
        this.metaData = initMetadata(getConfigBytes());
    }

    @Override
    public byte[] getConfigBytes() {
        return getData(this.config);
    }


    @Override
    protected void writeDataToFile(String path, byte[] bytes) {
        try {
            // writeByteArrayToFile creates any missing parent directories and overwrites an
            // existing file.
            FileUtils.writeByteArrayToFile(new File(path), bytes);
        } catch (Exception e) {
            locLogger.warn("write file" + path + "failed", e);
        }
    }


    @Override
    protected byte[] getData(String path) {
        try {
            // A missing file gives null without a warning, the same result a read failure gives
            // after logging.
            if (!new File(path).exists()) {
                return null;
            }
            return FileUtils.readFileToByteArray(new File(path));
        } catch (Exception e) {
            locLogger.warn("read file" + path + "failed", e);
            return null;
        }
    }
}
