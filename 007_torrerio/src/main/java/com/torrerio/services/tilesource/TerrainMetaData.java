/*
 * Metadata of a terrain cache. It adds cache name, store type, height range, level-0 size, levels
 * and tile bounds to the realspace metadata, and provides a copying constructor and an id derived
 * from map name, tile size and origin.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地形缓存的元数据，由缓存配置文件读出，见 {@link TerrainTilesetBase}。
 */
public class TerrainMetaData extends RealspaceMetaData {
    public String cacheName;
    public String storeType;
    public TileSplitType tileSplitType = TileSplitType.GLOBAL;
    public String heightRangeMax;
    public String heightRangeMin;
    public double level0Width;
    public double level0Height;
    public int[] levels;
    public String hasSpatialIndex;
    public TilesBounds[] tilesBounds;

    public TerrainMetaData() {
    }

    public TerrainMetaData(TerrainMetaData metaData) {
        super(metaData);
        this.cacheName = metaData.cacheName;
        this.storeType = metaData.storeType;
        this.tileSplitType = metaData.tileSplitType;
        this.heightRangeMax = metaData.heightRangeMax;
        this.heightRangeMin = metaData.heightRangeMin;
        this.level0Width = metaData.level0Width;
        this.level0Height = metaData.level0Height;
        // Arrays are cloned so the copy can change its level list without touching the source; the
        // tilesBounds clone is shallow, so its elements stay shared.
        this.levels = metaData.levels == null ? null : metaData.levels.clone();
        this.hasSpatialIndex = metaData.hasSpatialIndex;
        this.tilesBounds = metaData.tilesBounds == null ? null : metaData.tilesBounds.clone();
    }

    @Override
    public TerrainMetaData copy() {
        return new TerrainMetaData(this);
    }

    @Override
    public TileType getTileType() {
        return TileType.Terrain;
    }

    @Override
    public String getTilesetId() {
        // The id is the decimal text of an int hash and may be negative.
        HashCodeBuilder builder = new HashCodeBuilder(110000005, 110000007);
        builder.append(mapName);
        builder.append(tileWidth);
        builder.append(tileHeight);
        if (originalPoint != null) {
            // The origin is formatted to 12 decimals before hashing, so coordinates that differ
            // only beyond that give the same text and the same id; y is appended before x.
            builder.append(String.format("%.12f", originalPoint.y));
            builder.append(String.format("%.12f", originalPoint.x));
        }
        return String.valueOf(builder.toHashCode());
    }
}
