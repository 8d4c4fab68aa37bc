package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D polygon.
 */
public class GeoRegion3D extends Geometry3D {

    public GeoRegion3D() {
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

    /**
     * Ignores the points here; the engine's class adds them as a new part.
     */
    public void addPart(com.torrerio.data.Point3Ds arg0) {
    }

    public GeoLine3D convertToLine() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion convertToRegion() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoModel3D convertToGeoModel3D(boolean isGeographic) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoRegion3D(Point3Ds points) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
