package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a circular arc.
 */
public class GeoArc extends Geometry {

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
    private double radius;

    public double getRadius() {
        return radius;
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
    public GeoArc(com.torrerio.data.Point2D arg0, double arg1, double arg2, double arg3) {
    }
}
