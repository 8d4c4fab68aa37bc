package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D point.
 */
public class GeoPoint3D extends Geometry3D {

    GeoPoint3D(long handle) {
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

    public double getZ() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoPoint3D(double x, double y, double z) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoPoint3D(Point3D point) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
