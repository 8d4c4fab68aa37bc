package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a polygon bounded by curves.
 */
public class GeoCurvePolygon extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
