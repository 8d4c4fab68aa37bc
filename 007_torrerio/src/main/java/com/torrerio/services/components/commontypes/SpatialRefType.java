/*
 * Maps coordinate system kinds to integer codes and back: value() returns a constant's code and
 * valueOf(int) returns the constant for a code.
 */
package com.torrerio.services.components.commontypes;

/**
 * 坐标系类型
 */
public enum SpatialRefType {
    /**
     * 地理坐标系（经纬度）。
     */
    SPATIALREF_EARTH_LONGITUDE_LATITUDE(1),
    /**
     * 投影坐标系。
     */
    SPATIALREF_EARTH_PROJECTION(2),
    /**
     * 非地理坐标系。
     */
    SPATIALREF_NONEARTH(0);

    private int value = -1;

    SpatialRefType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static SpatialRefType valueOf(int value) {
        switch (value) {
            case 1:
                return SPATIALREF_EARTH_LONGITUDE_LATITUDE;
            case 2:
                return SPATIALREF_EARTH_PROJECTION;
            case 0:
                return SPATIALREF_NONEARTH;
            // Codes other than 0, 1 and 2 fall back to the non-earth type, so valueOf(5) returns
            // SPATIALREF_NONEARTH, just as valueOf(0) does.
            default:
                return SPATIALREF_NONEARTH;
        }
    }
}
