package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): cache process tools.
 */
public class CacheProcessTools {

    public static byte[] extractCacheFiles(String arg0, int arg1, String[] arg2, String arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static byte[] extractCacheFile(String arg0, com.torrerio.data.processing.StorageType arg1, int arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
