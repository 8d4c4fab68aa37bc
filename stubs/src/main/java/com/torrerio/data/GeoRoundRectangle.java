package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a rounded rectangle.
 */
public class GeoRoundRectangle extends Geometry {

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
    private double height;

    public double getHeight() {
        return height;
    }
    private double width;

    public double getWidth() {
        return width;
    }
    private double radiusX;

    public double getRadiusX() {
        return radiusX;
    }
    private double radiusY;

    public double getRadiusY() {
        return radiusY;
    }
    private double rotation;

    public double getRotation() {
        return rotation;
    }

    public GeoRegion convertToRegion(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Ignores every argument here, so the getters return null and zeros; the engine's class builds
     * the shape from them.
     */
    public GeoRoundRectangle(com.torrerio.data.Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
    }
}
