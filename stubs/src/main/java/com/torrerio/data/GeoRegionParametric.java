package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parametric region.
 */
public class GeoRegionParametric extends GeometryParametric {

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getPerimeter() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.data.PointParametric get(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
