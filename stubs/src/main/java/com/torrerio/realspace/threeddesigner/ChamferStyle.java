package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): chamfer style.
 */
public final class ChamferStyle extends com.torrerio.data.Enum {

    private ChamferStyle(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ChamferStyle SOBC_CIRCLE_ARC = new ChamferStyle(0, 0);
}
