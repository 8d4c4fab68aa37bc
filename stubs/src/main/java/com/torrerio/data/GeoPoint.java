package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a point.
 */
public class GeoPoint extends Geometry {

    GeoPoint(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getX() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getY() {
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
     * Ignores both coordinates here; the engine's class makes a point at them.
     */
    public GeoPoint(double arg0, double arg1) {
    }

    public GeoPoint(Point2D point) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
