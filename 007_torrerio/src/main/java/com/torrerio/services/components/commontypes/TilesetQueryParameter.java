/*
 * Holds paging and filter criteria for listing tilesets, and check validates the index window
 * before use.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 切图服务查询条件
 */
public class TilesetQueryParameter implements Serializable {

    private static final long serialVersionUID = 9176877751313667735L;

    /**
     * tileset起始索引
     */
    public int tilesetFromIndex = 0;
    /**
     * tileset终止索引
     */
    public int tilesetToIndex = 10;

    /**
     * 切图名称
     */
    public String tilesetName;

    /**
     * 地图名称
     */
    public String mapName;

    /**
     * 切图类型
     */
    public TilesetType tilesetType = TilesetType.mapTileset;

    public void check() {
        // Requires a non-negative start and an end strictly greater than it. The defaults 0 and 10
        // pass, while 5 and 5 throw.
        if (tilesetFromIndex < 0 || tilesetToIndex <= tilesetFromIndex) {
            throw new IllegalArgumentException("tilesetFromIndex or tilesetToIndex is illegal");
        }
    }

    //tilesetType
    public enum TilesetType {
        mapTileset,
        realspaceTileset,
        mvtMapTileset,
        imageMapTileset
    }
}
