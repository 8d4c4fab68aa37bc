package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): fill gradient mode.
 */
public final class FillGradientMode extends com.torrerio.data.Enum {

    private FillGradientMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
