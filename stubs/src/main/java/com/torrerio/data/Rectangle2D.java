package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an axis-aligned 2D rectangle given
 * by its left, bottom, right and top.
 */
public class Rectangle2D {

    private double left;
    private double bottom;
    private double right;
    private double top;

    public Rectangle2D() {
    }

    public Rectangle2D(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public Rectangle2D(Rectangle2D rect) {
        this(rect.left, rect.bottom, rect.right, rect.top);
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getWidth() {
        return right - left;
    }

    public double getHeight() {
        return top - bottom;
    }

    public Point2D getCenter() {
        return new Point2D((left + right) / 2, (bottom + top) / 2);
    }

    public boolean isEmpty() {
        return !(right > left && top > bottom);
    }

    @Override
    public Rectangle2D clone() {
        return new Rectangle2D(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Rectangle2D)) {
            return false;
        }
        Rectangle2D r = (Rectangle2D) obj;
        return left == r.left && bottom == r.bottom && right == r.right && top == r.top;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(left) ^ Double.hashCode(bottom) ^ Double.hashCode(right) ^ Double.hashCode(top);
    }

    @Override
    public String toString() {
        return "{Left=" + left + ",Bottom=" + bottom + ",Right=" + right + ",Top=" + top + "}";
    }
}
