package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): altitude mode.
 */
public final class AltitudeMode extends com.torrerio.data.Enum {

    private AltitudeMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
