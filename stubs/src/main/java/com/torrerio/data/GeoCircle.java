package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a circle.
 */
public class GeoCircle extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getPerimeter() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.Point2D center;

    public com.torrerio.data.Point2D getCenter() {
        return center;
    }
    private double radius;

    public double getRadius() {
        return radius;
    }

    public GeoRegion convertToRegion(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Ignores its arguments, so the getters give null and 0, unlike the engine class.
     */
    public GeoCircle(com.torrerio.data.Point2D arg0, double arg1) {
    }
}
