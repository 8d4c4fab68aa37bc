package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an ellipse.
 */
public class GeoEllipse extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
    private com.torrerio.data.Point2D center;

    public com.torrerio.data.Point2D getCenter() {
        return center;
    }
    private double rotation;

    public double getRotation() {
        return rotation;
    }
    private double semimajorAxis;

    public double getSemimajorAxis() {
        return semimajorAxis;
    }
    private double semiminorAxis;

    public double getSemiminorAxis() {
        return semiminorAxis;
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
    public GeoEllipse(com.torrerio.data.Point2D arg0, double arg1, double arg2, double arg3) {
    }
}
