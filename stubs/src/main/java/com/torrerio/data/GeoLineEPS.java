package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a line of the EPS geometry model.
 */
public class GeoLineEPS extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
