package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a rectangle.
 */
public class GeoRectangle extends Geometry {

    public GeoRectangle() {
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public GeoRegion convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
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
    private double rotation;

    public double getRotation() {
        return rotation;
    }

    public GeoLine convertToLine() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRectangle(com.torrerio.data.Point2D center, double width, double height, double rotation) {
        this.center = center;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Throws here; the engine's class builds the rectangle from these bounds.
     */
    public GeoRectangle(Rectangle2D rectangle, double rotation) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
