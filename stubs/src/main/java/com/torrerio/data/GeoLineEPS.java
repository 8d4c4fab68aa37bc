package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a line of the EPS geometry model.
 */
public class GeoLineEPS extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void add(Object arg0) {
    }

    public com.torrerio.data.PointEPS get(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
