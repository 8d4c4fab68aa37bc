/*
 * Local file-system backend for terrain tilesets: tiles and the configuration file are read and
 * written whole by path, and failures are logged and turned into null or a no-op. The constructor
 * loads the configuration bytes and passes them to initMetadata to build metaData.
 */
package com.torrerio.services.tilesource;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LocalCacheTerrainTileset extends TerrainTilesetBase {


    public LocalCacheTerrainTileset(String config) {
        super(config);
        metaData = initMetadata(getConfigBytes());
    }

    @Override
    protected void writeDataToFile(String tilePath, byte[] bytes) {
        try {
            FileUtils.writeByteArrayToFile(new File(tilePath), bytes);
        } catch (IOException e) {
            locLogger.warn("write file" + tilePath + "failed", e);
        }
    }

    @Override
    protected byte[] getData(String tilePath) {
        try {
            // A missing file returns null without a log entry, the same as a failed read.
            if (!new File(tilePath).exists()) {
                return null;
            }
            return FileUtils.readFileToByteArray(new File(tilePath));
        } catch (IOException e) {
            locLogger.warn("read file" + tilePath + "failed", e);
            return null;
        }
    }

    @Override
    public byte[] getConfigBytes() {
        return getData(config);
    }


}
