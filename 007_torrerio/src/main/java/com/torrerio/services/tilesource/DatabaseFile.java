/*
 * Marks a tileset stored in one file and returns that file's path.
 */
package com.torrerio.services.tilesource;

/**
 * 表示一个文件形缓存存储
 */

public interface DatabaseFile {
    public String getDatabaseFilePath();
}
