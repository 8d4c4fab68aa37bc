package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the pixel format of a raster.
 */
public final class PixelFormat extends Enum {

    private PixelFormat(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final PixelFormat RGB = new PixelFormat(0, 0);
    public static final PixelFormat RGBA = new PixelFormat(1, 1);
    public static final PixelFormat UBIT1 = new PixelFormat(2, 2);
    public static final PixelFormat SINGLE = new PixelFormat(3, 3);
}
