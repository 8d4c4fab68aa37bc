/*
 * Reads tile cache file contents as bytes by delegating each CFFileCacheReader method to the data
 * library's Toolkit or CacheProcessTools, passing path, tile and password arguments through
 * unchanged.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.CacheProcessTools;
import com.torrerio.data.processing.StorageType;
import com.torrerio.services.components.spi.UseUgo;

@UseUgo
public class CFFileCacheReaderUseUgo implements CFFileCacheReader {
    @Override
    public byte[] extractCacheFile(String path, String password) {

        return Toolkit.extractCacheFile2(path, password);
    }

    @Override
    public byte[] extractCacheFiles(String strPath, int blockFactor, String[] tileNames, String password) {
        return CacheProcessTools.extractCacheFiles(strPath, blockFactor, tileNames, password);
    }

    @Override
    public byte[] extractCacheFiles(String[] sourceFileName, String password) {
        return Toolkit.extractCacheFiles(sourceFileName, password);
    }

    @Override
    public byte[] extractCacheFile(String strPath, int blockFactor, String storageType, String tileName, String password) {
        // Only the exact, case-sensitive string purefiles selects Original storage, and any other
        // value selects Compact. A null storageType throws NullPointerException here before any
        // file is read.
        if (storageType.equals("purefiles")) {
            return CacheProcessTools.extractCacheFile(strPath, StorageType.Original, blockFactor, tileName, password);
        }
        return CacheProcessTools.extractCacheFile(strPath, StorageType.Compact, blockFactor, tileName, password);
    }
}
