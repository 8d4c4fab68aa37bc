package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class GeoCoordSysType extends Enum {
    public static final GeoCoordSysType GCS_WGS_1984 = new GeoCoordSysType(0, 0);

    private GeoCoordSysType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
