package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point eps.
 */
public class PointEPS {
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
    private com.torrerio.data.PointEPSType type;

    public com.torrerio.data.PointEPSType getType() {
        return type;
    }
    private String name;

    public String getName() {
        return name;
    }

    public PointEPS(double arg0, double arg1, double arg2, com.torrerio.data.PointEPSType arg3, String arg4) {
    }
}
