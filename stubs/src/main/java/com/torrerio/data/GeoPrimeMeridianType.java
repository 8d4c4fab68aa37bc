package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo prime meridian type.
 */
public final class GeoPrimeMeridianType extends com.torrerio.data.Enum {

    private GeoPrimeMeridianType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final GeoPrimeMeridianType PRIMEMERIDIAN_USER_DEFINED = new GeoPrimeMeridianType(0, 0);
}
