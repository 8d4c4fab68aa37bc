package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a point.
 */
public class GeoPoint extends Geometry {

    GeoPoint(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
