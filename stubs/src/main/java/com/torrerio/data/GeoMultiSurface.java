package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a set of surfaces.
 */
public class GeoMultiSurface extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public GeoRegion convertToGeoRegion(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void addGeometry(com.torrerio.data.Geometry arg0) {
    }
}
