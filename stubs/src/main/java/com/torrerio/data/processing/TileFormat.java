package com.torrerio.data.processing;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the image format of a map cache tile.
 */
public final class TileFormat extends Enum {

    private TileFormat(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final TileFormat PNG = new TileFormat(0, 0);
    public static final TileFormat JPG = new TileFormat(1, 1);
    public static final TileFormat GIF = new TileFormat(2, 2);
    public static final TileFormat BMP = new TileFormat(3, 3);
    public static final TileFormat WEBP = new TileFormat(4, 4);
    public static final TileFormat PNG8 = new TileFormat(5, 5);
    public static final TileFormat JPG_PNG = new TileFormat(6, 6);
}
