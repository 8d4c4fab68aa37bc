package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an ellipse.
 */
public class GeoEllipse extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
