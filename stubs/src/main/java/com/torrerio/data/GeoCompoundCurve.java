package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a compound curve.
 */
public class GeoCompoundCurve extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
