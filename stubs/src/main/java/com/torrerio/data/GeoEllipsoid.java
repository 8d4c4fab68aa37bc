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

    public void setSemiAxisX(double semiAxisX) {
        this.semiAxisX = semiAxisX;
    }
    private double semiAxisY;

    public void setSemiAxisY(double semiAxisY) {
        this.semiAxisY = semiAxisY;
    }
    private double semiAxisZ;

    public void setSemiAxisZ(double semiAxisZ) {
        this.semiAxisZ = semiAxisZ;
    }
}
