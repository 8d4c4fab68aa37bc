package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a cardinal spline.
 */
public class GeoCardinal extends Geometry {

    void setControlPoints(Point2Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
