package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a cardinal spline.
 */
public class GeoCardinal extends Geometry {

    void setControlPoints(Point2Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.Point2Ds controlPoints;

    public com.torrerio.data.Point2Ds getControlPoints() {
        return controlPoints;
    }

    public GeoCardinal(com.torrerio.data.Point2Ds arg0) {
    }
}
