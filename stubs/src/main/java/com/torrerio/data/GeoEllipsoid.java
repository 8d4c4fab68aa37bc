package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an ellipsoid.
 */
public class GeoEllipsoid extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
}
