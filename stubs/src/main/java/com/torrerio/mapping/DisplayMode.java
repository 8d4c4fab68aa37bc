package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): display mode.
 */
public final class DisplayMode extends com.torrerio.data.Enum {

    private DisplayMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
