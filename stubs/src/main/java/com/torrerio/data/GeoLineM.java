package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a route (polyline with measures).
 */
public class GeoLineM extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
