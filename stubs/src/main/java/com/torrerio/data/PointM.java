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

    public PointM(double x, double y, double m) {
        this.x = x;
        this.y = y;
        this.m = m;
    }
}
