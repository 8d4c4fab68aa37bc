package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D model geometry.
 */
public interface IGeoModel3D {

    boolean isLonLat();

    double getVolume();

    GeoRegion convertToRegion();

    GeoModel3D convertToGeoModel3D(boolean isLonLat);
}
