package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an ellipsoid.
 */
public class GeoEllipsoid extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private double semiAxisX;

    public void setSemiAxisX(double arg0) {
        this.semiAxisX = arg0;
    }
    private double semiAxisY;

    public void setSemiAxisY(double arg0) {
        this.semiAxisY = arg0;
    }
    private double semiAxisZ;

    public void setSemiAxisZ(double arg0) {
        this.semiAxisZ = arg0;
    }
}
