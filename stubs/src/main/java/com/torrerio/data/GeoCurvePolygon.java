package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a polygon bounded by curves.
 */
public class GeoCurvePolygon extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public int getRingCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Geometry getRing(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void addRing(com.torrerio.data.Geometry arg0) {
    }

    public GeoLine convertToLine() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
