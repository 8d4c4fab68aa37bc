package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parametric point.
 */
public class PointParametric {
    private double x;

    public double getX() {
        return x;
    }
    private double y;

    public double getY() {
        return y;
    }
    private double z;

    public double getZ() {
        return z;
    }
    private com.torrerio.data.PointParametricType type;

    public com.torrerio.data.PointParametricType getType() {
        return type;
    }
    private String name;

    public String getName() {
        return name;
    }

    public PointParametric(double arg0, double arg1, double arg2, com.torrerio.data.PointParametricType arg3, String arg4) {
    }
}
