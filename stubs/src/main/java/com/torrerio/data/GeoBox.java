package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a box.
 */
public class GeoBox extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
}
