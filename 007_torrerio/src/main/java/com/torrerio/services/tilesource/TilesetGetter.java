/*
 * Looks up tilesets for one tile source that is held on behalf of a caller. Each constructor gets
 * the source from a TileSourceContainer and passes itself, so the container can record this getter
 * as a user of that source. dispose later hands the same pair back to remove that record. Both
 * lookups return null while the source reports it is not connected. Otherwise they delegate to the
 * source, and the name lookup falls back to matching the database and configuration file paths of
 * tilesets that already exist.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.Tool;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class TilesetGetter {
    private TileSource<?> tileSource = null;
    private TileSourceContainer tileSourceContainer;

    /**
     * Uses the shared container returned by TileSourceContainer.getInstance.
     */
    public TilesetGetter(TileSourceInfo requestTileSourceInfo) {
        this(requestTileSourceInfo, TileSourceContainer.getInstance());
    }

    public TilesetGetter(TileSourceInfo requestTileSourceInfo, TileSourceContainer tileSourceContainer) {
        tileSource = tileSourceContainer.get(requestTileSourceInfo, this);
        this.tileSourceContainer = tileSourceContainer;
    }

    /**
     * 根据瓦片集标识查找瓦片集。先直接按标识从瓦片源获取，获取不到时，再在已有的瓦片集中按数据库文件名、
     * 数据库文件路径或 SCI/INF 配置文件路径进行匹配。
     *
     * @param tileSourceName 瓦片集标识
     * @return 瓦片集。瓦片源未连接或找不到时返回 null。
     */
    public Tileset getTileset(String tileSourceName) {
        if (!tileSource.isConnected()) {
            return null;
        }

        Tileset tileset = tileSource.getTileset(tileSourceName);
        if (tileset != null) {
            return tileset;
        }

        // Fallback search, reached only when the source has no tileset under that exact
        // identifier; a null or empty array ends it with null.
        Tileset[] existingTilesets = tileSource.getTilesets();
        if (ArrayUtils.isEmpty(existingTilesets)) {
            return null;
        }

        // Candidates are tried in array order and the first match wins; tilesets of other types
        // are skipped.
        for (Tileset t : existingTilesets) {

            if (t instanceof DatabaseFile) {
                File file = new File(((DatabaseFile) t).getDatabaseFilePath());
                // A bare file name is enough, e.g. "world.smtiles" finds a tileset stored at
                // /data/world.smtiles.
                if (file.getName().equals(tileSourceName)) {
                    return t;
                }

                // Both paths go through Tool.getUniqueAbsoluteFilePath before comparing, so
                // different spellings of one location can match.
                if (Tool.getUniqueAbsoluteFilePath(file.getAbsolutePath()).equals(Tool.getUniqueAbsoluteFilePath
                        (tileSourceName))) {
                    return t;
                }
            } else if (t instanceof UGCTileset) {
                UGCTileset ugcTileset = ((UGCTileset) t);

                // The SCI file is checked before the INF file; a null config file is skipped
                // rather than dereferenced.
                if (ugcTileset.getSCIConfigFile() != null && StringUtils.equals(Tool.getUniqueAbsoluteFilePath
                        (((UGCTileset) t).getSCIConfigFile().getAbsolutePath()), Tool
                        .getUniqueAbsoluteFilePath(tileSourceName))) {
                    return t;
                } else if (ugcTileset.getInfConfigFile() != null && StringUtils.equals(Tool
                        .getUniqueAbsoluteFilePath(((UGCTileset) t).getInfConfigFile().getAbsolutePath()), Tool
                        .getUniqueAbsoluteFilePath(tileSourceName))) {
                    return t;
                }
            }
        }

        return null;
    }

    /**
     * 从 {@code TileSource} 获取瓦片集，若不存在则根据 MetaData 创建
     *
     * @param metaData    数据源的元数据
     * @param createIfNotExist 若对应瓦片集不存在，是否创建
     * @return                    已存在/新创建的瓦片集
     */
    public Tileset getTileset(MetaData metaData, boolean createIfNotExist) {
        if (!tileSource.isConnected()) {
            return null;
        }
        return tileSource.getTileset(metaData, createIfNotExist);
    }


    /**
     * 获得瓦片源
     *
     * @return 瓦片源
     */
    public TileSource<?> getTileSource() {
        return this.tileSource;
    }

    /**
     * 释放资源，删除引用关系
     */
    public void dispose() {
        // Call once when finished; the tileSource field is not cleared, so getTileSource still
        // returns the same reference.
        tileSourceContainer.remove(tileSource, this);
    }
}
