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
    private int iD;

    public int getID() {
        return iD;
    }
    private Object height;

    public Object getHeight() {
        return height;
    }
    private Object width;

    public Object getWidth() {
        return width;
    }
    private Object radiusX;

    public Object getRadiusX() {
        return radiusX;
    }
    private Object radiusY;

    public Object getRadiusY() {
        return radiusY;
    }
    private Object rotation;

    public Object getRotation() {
        return rotation;
    }

    public GeoRegion convertToRegion(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
