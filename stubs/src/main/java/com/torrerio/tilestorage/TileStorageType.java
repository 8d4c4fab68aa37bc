package com.torrerio.tilestorage;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a tile storage.
 */
public final class TileStorageType extends Enum {

    private TileStorageType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final TileStorageType GPKG = new TileStorageType(0, 0);
    public static final TileStorageType MONGO = new TileStorageType(1, 1);
}
