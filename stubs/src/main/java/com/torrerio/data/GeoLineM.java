package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a route (polyline with measures).
 */
public class GeoLineM extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public PointMs getPart(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getPartCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getMAtPoint(Point2D point, double tolerance, boolean ignoreGap) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Ignores the points here; the engine's class adds them to the route as a new part.
     */
    public void addPart(com.torrerio.data.PointMs arg0) {
    }
    private double maxM;

    public double getMaxM() {
        return maxM;
    }
    private double minM;

    public double getMinM() {
        return minM;
    }

    public Point2D getPointAtM(double measure, double offset, boolean ignoreGap) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLineM getSubCurveAtM(double startMeasure, double endMeasure) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
