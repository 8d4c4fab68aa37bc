package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point m.
 */
public class PointM {
    private Double m;

    public Double getM() {
        return m;
    }
    private double x;

    public double getX() {
        return x;
    }
    private double y;

    public double getY() {
        return y;
    }

    public PointM(double arg0, double arg1, double arg2) {
        this.x = arg0;
        this.y = arg1;
        this.m = arg2;
    }
}
