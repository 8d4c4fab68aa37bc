package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an elliptic arc.
 */
public class GeoEllipticArc extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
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
    private double startAngle;

    public double getStartAngle() {
        return startAngle;
    }
    private double sweepAngle;

    public double getSweepAngle() {
        return sweepAngle;
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Ignores its arguments, so the getters give null and 0, unlike the engine class.
     */
    public GeoEllipticArc(com.torrerio.data.Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
    }
}
