package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D circle.
 */
public class GeoCircle3D extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private double radius;

    public double getRadius() {
        return radius;
    }
}
