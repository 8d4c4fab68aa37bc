package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): how a vector dataset stores its geometries.
 */
public final class GeoStoreType extends Enum {
    public static final GeoStoreType GEOMETRY = new GeoStoreType(0, 0);

    private GeoStoreType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
