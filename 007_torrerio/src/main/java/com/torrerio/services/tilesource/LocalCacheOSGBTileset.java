/*
 * Serves OSGB tileset data from the local file system: the configuration and each tile are read
 * and written as whole files by path, and FileUtils creates any missing parent folders on write.
 * Sub-tiles are found by scanning a folder for file names that match a base name and suffix. The
 * constructor reads the configuration file through getConfigBytes and passes its bytes to
 * initMetadata, so a missing config file reaches initMetadata as null. Read and write failures are
 * logged and not thrown.
 */
package com.torrerio.services.tilesource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LocalCacheOSGBTileset extends OsgbTilesetBase {

    @Override
    public byte[] getConfigBytes() {
        return getData(config);
    }

    public LocalCacheOSGBTileset(String config) {
        super(config);
        metaDta = initMetadata(getConfigBytes());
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
            // A missing file returns null without a log entry; only an I/O error during the read
            // is logged, and that also returns null.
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
    protected OSGBSubTileInfo[] getOsgbSubTileInfos(String basePath, String subBasePath, String subFileEnd) {
        File file = new File(basePath);

        if (!file.exists()) {
            return null;
        }

        File[] subfiles = file.listFiles();
        if (subfiles == null) {
            return null;
        }
        List<OSGBSubTileInfo> subTileInfos = new ArrayList<>();
        for (File subFile : subfiles) {
            // Keeps regular files whose name starts with subBasePath and ends with subFileEnd. It
            // skips the file whose path ends with exactly subBasePath + subFileEnd, which is the
            // base tile itself, so only its children are returned.
            if (!subFile.getAbsolutePath().endsWith(subBasePath + subFileEnd) && subFile.isFile() && subFile.getName().startsWith(subBasePath) && subFile.getName().endsWith(subFileEnd)) {
                // The name is cut at the first occurrence of the suffix and split on underscores,
                // and only names with exactly six parts are used; "a_b_c_4_16_2" gives z "4",
                // level "16" and number "2".
                String tileInfo = subFile.getName().substring(0, subFile.getName().indexOf(subFileEnd));
                String[] arr = tileInfo.split("_");
                if (arr.length == 6) {
                    OSGBSubTileInfo subTileInfo = new OSGBSubTileInfo();
                    subTileInfo.z = arr[3];
                    subTileInfo.level = arr[4];
                    subTileInfo.number = arr[5];
                    subTileInfo.tileData = getData(subFile.getAbsolutePath());
                    subTileInfos.add(subTileInfo);
                }
            }
        }
        // Returns an empty array when the folder holds no matching file, and null when basePath
        // does not exist or cannot be listed.
        return subTileInfos.toArray(new OSGBSubTileInfo[subTileInfos.size()]);
    }

}
