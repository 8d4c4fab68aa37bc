package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): terrain cache type.
 */
public final class TerrainCacheType extends com.torrerio.data.Enum {

    private TerrainCacheType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final TerrainCacheType TIN = new TerrainCacheType(0, 0);
    public static final TerrainCacheType MULTITIN = new TerrainCacheType(1, 1);
}
