package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): map cache version.
 */
public final class MapCacheVersion extends com.torrerio.data.Enum {

    private MapCacheVersion(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final MapCacheVersion VERSION_50 = new MapCacheVersion(0, 0);
}
