package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): fog mode.
 */
public final class FogMode extends com.torrerio.data.Enum {

    private FogMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
