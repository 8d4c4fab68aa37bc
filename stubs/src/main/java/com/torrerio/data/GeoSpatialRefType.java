package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo spatial ref type.
 */
public final class GeoSpatialRefType extends com.torrerio.data.Enum {

    private GeoSpatialRefType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final GeoSpatialRefType SPATIALREF_EARTH_LONGITUDE_LATITUDE = new GeoSpatialRefType(0, 0);
}
