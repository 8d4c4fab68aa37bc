/*
 * A mutable 2D point plus a measure value m; equals compares x, y and m, while hashCode and
 * toString use only x and y.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 2D point, with an optional
 * measure (M) value.
 */
public class Point2D {

    private double x;
    private double y;
    private double m;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(double x, double y, double m) {
        this(x, y);
        this.m = m;
    }

    public Point2D(Point2D point) {
        this(point.x, point.y, point.m);
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getM() {
        return m;
    }

    public void setM(double m) {
        this.m = m;
    }

    @Override
    public Point2D clone() {
        return new Point2D(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Point2D)) {
            return false;
        }
        Point2D p = (Point2D) obj;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0 && Double.compare(m, p.m) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + "}";
    }
}
