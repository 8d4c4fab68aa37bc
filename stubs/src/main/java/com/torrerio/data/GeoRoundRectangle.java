package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a rounded rectangle.
 */
public class GeoRoundRectangle extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
