package com.torrerio.data.processing;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the tiling mode of a map cache.
 */
public final class MapTilingMode extends Enum {

    private MapTilingMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MapTilingMode LOCAL = new MapTilingMode(0, 0);
    public static final MapTilingMode GLOBAL = new MapTilingMode(1, 1);
}
