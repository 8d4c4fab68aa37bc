package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a point of the EPS geometry model.
 */
public class GeoPointEPS extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public com.torrerio.data.PointEPS get(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoPointEPS(com.torrerio.data.PointEPS arg0) {
    }
}
