package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a curve.
 */
public class GeoCurve extends Geometry {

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
    private com.torrerio.data.Point2Ds controlPoints;

    public com.torrerio.data.Point2Ds getControlPoints() {
        return controlPoints;
    }

    public GeoLine convertToLine(int segmentCount) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoCurve(com.torrerio.data.Point2Ds arg0) {
    }
}
