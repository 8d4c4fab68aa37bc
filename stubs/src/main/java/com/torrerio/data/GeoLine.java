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
}
