package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): display color space.
 */
public final class DisplayColorSpace extends com.torrerio.data.Enum {

    private DisplayColorSpace(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
