package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo spheroid type.
 */
public final class GeoSpheroidType extends com.torrerio.data.Enum {

    private GeoSpheroidType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final GeoSpheroidType SPHEROID_USER_DEFINED = new GeoSpheroidType(0, 0);
}
