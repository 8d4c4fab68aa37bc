package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D polyline.
 */
public class GeoLine3D extends Geometry3D {

    GeoLine3D(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Point3Ds getPart(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getPartCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Ignores the points here; the engine's class adds them as a new part.
     */
    public void addPart(com.torrerio.data.Point3Ds arg0) {
    }
    private int iD;

    public void setID(int id) {
        this.iD = id;
    }

    public GeoLine3D() {
    }

    public GeoRegion3D convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoLine3D(Point3Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
