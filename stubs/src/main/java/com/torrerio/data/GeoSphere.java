package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a sphere.
 */
public class GeoSphere extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private double radius;

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }
}
