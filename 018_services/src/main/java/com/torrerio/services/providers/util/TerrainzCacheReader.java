/*
 * One method returns a cache file's bytes, given its path and a password.
 */
package com.torrerio.services.providers.util;

/**
 * 读取地形缓存（*.terrainz）文件的内容。
 */
public interface TerrainzCacheReader {

    byte[] extractCacheFile(String path, String password);
}
