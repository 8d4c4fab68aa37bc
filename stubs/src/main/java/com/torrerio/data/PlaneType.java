package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): plane type.
 */
public final class PlaneType extends com.torrerio.data.Enum {

    private PlaneType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final PlaneType PLANEXY = new PlaneType(0, 0);
}
