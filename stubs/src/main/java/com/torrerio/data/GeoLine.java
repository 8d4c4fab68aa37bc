package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a polyline.
 */
public class GeoLine extends Geometry {

    public GeoLine() {
    }

    GeoLine(long handle) {
        setHandle(handle, true);
    }

    /**
     * The points of the line, kept in memory here.
     */
    static class LineStrategy extends Point2Ds.ListStrategy<GeoLine> {

        LineStrategy(GeoLine geometry, Point2Ds owner) {
            super(owner);
        }
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Point2Ds getPart(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getPartCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Point2D findPointOnLineByDistance(double distance) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Throws here; the engine's class adds the points to the line as a new part.
     */
    public int addPart(Point2Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean reverse() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private int iD;

    public void setID(int id) {
        this.iD = id;
    }
    private com.torrerio.data.GeoStyle style;

    public void setStyle(com.torrerio.data.GeoStyle style) {
        this.style = style;
    }

    public int getID() {
        return iD;
    }

    /**
     * Throws here, while the engine's class builds a line from the given points.
     */
    public GeoLine(Point2Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
