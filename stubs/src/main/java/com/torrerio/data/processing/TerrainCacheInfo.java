package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): terrain cache info.
 */
public class TerrainCacheInfo {

    public boolean load(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
    private com.torrerio.data.processing.TerrainCacheType type;

    public com.torrerio.data.processing.TerrainCacheType getType() {
        return type;
    }
}
