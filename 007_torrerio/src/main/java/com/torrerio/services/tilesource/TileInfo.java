/*
 * Tile that carries a payload of type T, a creation time and a tile type that defaults to Image.
 * TileInfo(Tile) copies the tile's fields through Tile's copy constructor, leaving tileData null
 * and createTime 0.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

/**
 * 瓦片数据
 */
public class TileInfo<T> extends Tile {

    private static final long serialVersionUID = 4820503468891847070L;
    /**
     * 瓦片 数据
     */
    public T tileData;
    /**
     * 瓦片创建时间
     */
    public long createTime;

    private TileType type = TileType.Image;

    public TileInfo() {
    }

    public TileInfo(Tile tile) {
        super(tile);
    }

    public TileType getType() {
        return type;
    }

    public void setType(TileType type) {
        this.type = type;
    }

}
