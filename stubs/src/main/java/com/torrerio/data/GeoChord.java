package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a chord.
 */
public class GeoChord extends Geometry {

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
    private Object semimajorAxis;

    public Object getSemimajorAxis() {
        return semimajorAxis;
    }
    private Object semiminorAxis;

    public Object getSemiminorAxis() {
        return semiminorAxis;
    }
    private Object startAngle;

    public Object getStartAngle() {
        return startAngle;
    }
    private Object sweepAngle;

    public Object getSweepAngle() {
        return sweepAngle;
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
