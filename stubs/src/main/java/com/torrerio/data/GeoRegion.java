package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a polygon, its parts (rings) kept in memory.
 */
public class GeoRegion extends Geometry {

    private final List<Point2Ds> parts = new ArrayList<Point2Ds>();

    public GeoRegion() {
    }

    GeoRegion(long handle) {
        setHandle(handle, true);
    }

    public GeoRegion(Point2Ds points) {
        parts.add(new Point2Ds(points));
    }

    public int getPartCount() {
        return parts.size();
    }

    public Point2Ds getPart(int index) {
        return new Point2Ds(parts.get(index));
    }

    @Override
    public Rectangle2D getBounds() {
        double left = Double.MAX_VALUE, bottom = Double.MAX_VALUE, right = -Double.MAX_VALUE, top = -Double.MAX_VALUE;
        for (Point2Ds part : parts) {
            for (Point2D p : part.toArray()) {
                left = Math.min(left, p.getX());
                right = Math.max(right, p.getX());
                bottom = Math.min(bottom, p.getY());
                top = Math.max(top, p.getY());
            }
        }
        return left > right ? new Rectangle2D() : new Rectangle2D(left, bottom, right, top);
    }

    @Override
    public void offset(double dx, double dy) {
        for (Point2Ds part : parts) {
            for (int i = 0; i < part.getCount(); i++) {
                Point2D p = part.getItem(i);
                part.setItem(i, new Point2D(p.getX() + dx, p.getY() + dy, p.getM()));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return parts.isEmpty();
    }

    @Override
    public void setEmpty() {
        parts.clear();
    }

    /**
     * The points of the region, kept in memory here.
     */
    static class RegionStrategy extends Point2Ds.ListStrategy<GeoRegion> {

        RegionStrategy(GeoRegion geometry, Point2Ds owner) {
            super(owner);
        }
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    /**
     * Throws here even though the constructor keeps parts in memory; the engine's class appends
     * the points to the region as a new part.
     */
    public int addPart(Point2Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int[] getPartTopo() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine convertToLine() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion[] protectedDecompose() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getPreciseArea(PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getPerimeter() {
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

    public void resize(Rectangle2D bounds) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
