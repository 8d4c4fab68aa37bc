package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an elliptic arc.
 */
public class GeoEllipticArc extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
