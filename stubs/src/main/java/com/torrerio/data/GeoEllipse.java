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
    private int iD;

    public int getID() {
        return iD;
    }
    private Object rotation;

    public Object getRotation() {
        return rotation;
    }
    private Object semimajorAxis;

    public Object getSemimajorAxis() {
        return semimajorAxis;
    }
    private Object semiminorAxis;

    public Object getSemiminorAxis() {
        return semiminorAxis;
    }

    public GeoRegion convertToRegion(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
