package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the pixel format of a raster.
 */
public final class PixelFormat extends Enum {

    private PixelFormat(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
