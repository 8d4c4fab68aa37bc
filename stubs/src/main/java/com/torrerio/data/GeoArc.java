package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a circular arc.
 */
public class GeoArc extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
