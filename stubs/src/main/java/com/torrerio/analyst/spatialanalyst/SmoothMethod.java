package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class SmoothMethod extends Enum {
    public static final SmoothMethod NONE = new SmoothMethod(0, 0);
    public static final SmoothMethod BSPLINE = new SmoothMethod(1, 1);

    private SmoothMethod(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
