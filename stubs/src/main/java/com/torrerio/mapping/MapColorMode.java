package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the colour mode a map is drawn in.
 */
public final class MapColorMode extends com.torrerio.data.Enum {

    private MapColorMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MapColorMode DEFAULT = new MapColorMode(0, 0);
    public static final MapColorMode BLACKWHITE = new MapColorMode(1, 1);
    public static final MapColorMode GRAY = new MapColorMode(2, 2);
    public static final MapColorMode BLACK_WHITE_REVERSE = new MapColorMode(3, 3);
    public static final MapColorMode ONLY_BLACK_WHITE_PICTURE = new MapColorMode(4, 4);
}
