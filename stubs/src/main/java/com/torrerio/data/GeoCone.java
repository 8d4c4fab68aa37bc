package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a cone.
 */
public class GeoCone extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
}
