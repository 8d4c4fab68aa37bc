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
    private Object type;

    public Object getType() {
        return type;
    }
    private String name;

    public String getName() {
        return name;
    }
}
