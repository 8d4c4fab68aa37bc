package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): fill mode.
 */
public final class FillMode extends com.torrerio.data.Enum {

    private FillMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
