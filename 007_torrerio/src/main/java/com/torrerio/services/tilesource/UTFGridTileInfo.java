/*
 * Tile information whose payload is a UTFGridResult, with the tile type fixed to UTFGrid. Equality
 * and hashing add the tile data and creation time to what the TileInfo superclass compares. As a
 * result, infos for the same tile that differ only in createTime are not equal.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UTFGrid瓦片信息。
 * 
 */
public class UTFGridTileInfo extends TileInfo<UTFGridResult> {
    /**
     * 序列化使用
     */
    private static final long   serialVersionUID = -5578169347688319024L;

    /**
     * 构造函数。
     */
    public UTFGridTileInfo() {
    }

    /**
     * 构造函数。
     * 
     * @param tile 瓦片。
     * @param data 瓦片数据。
     */
    public UTFGridTileInfo(Tile tile, UTFGridResult data) {
        // The superclass stores the tile; the payload goes into the inherited tileData field.
        super(tile);
        this.tileData = data;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(13, 17);
        builder.append(super.hashCode());

        builder.append(tileData);
        builder.append(createTime);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UTFGridTileInfo)) {
            return false;
        }
        UTFGridTileInfo rasterTileInfo = (UTFGridTileInfo) obj;
        // The local fields are compared first, and super.equals runs only when they match, because
        // && short-circuits.
        return new EqualsBuilder().append(tileData, rasterTileInfo.tileData).append(createTime, rasterTileInfo.createTime).isEquals()
               && super.equals(obj);
    }

    @Override
    public void setType(TileType type) {
        // Throws IllegalArgumentException for null or any type other than UTFGrid.
        if (!TileType.UTFGrid.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public TileType getType() {
        return TileType.UTFGrid;
    }
}
