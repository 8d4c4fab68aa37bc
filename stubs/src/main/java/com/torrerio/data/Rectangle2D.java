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

    /** An empty rectangle (all sides 0). */
    public static Rectangle2D getEMPTY() {
        return new Rectangle2D();
    }

    /** Grows this rectangle to cover the given one; an empty one changes nothing, an empty this takes the other. */
    public void union(Rectangle2D rectangle) {
        if (rectangle == null || rectangle.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            left = rectangle.left;
            bottom = rectangle.bottom;
            right = rectangle.right;
            top = rectangle.top;
            return;
        }
        left = Math.min(left, rectangle.left);
        bottom = Math.min(bottom, rectangle.bottom);
        right = Math.max(right, rectangle.right);
        top = Math.max(top, rectangle.top);
    }

    /** Shrinks this rectangle to its overlap with the given one; false (and this unchanged) when they do not overlap. */
    public boolean intersect(Rectangle2D rectangle) {
        if (rectangle == null) {
            return false;
        }
        double l = Math.max(left, rectangle.left);
        double b = Math.max(bottom, rectangle.bottom);
        double r = Math.min(right, rectangle.right);
        double t = Math.min(top, rectangle.top);
        if (l > r || b > t) {
            return false;
        }
        left = l;
        bottom = b;
        right = r;
        top = t;
        return true;
    }

    public Rectangle2D(Point2D center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2, center.getY() + height / 2);
    }

    public Rectangle2D(Point2D center, Size2D size) {
        this(center, size.getWidth(), size.getHeight());
    }

    public boolean hasIntersection(Rectangle2D rectangle) {
        return rectangle != null && left <= rectangle.right && rectangle.left <= right && bottom <= rectangle.top && rectangle.bottom <= top;
    }

    /** Grows the rectangle by dx on the left and right and by dy at the bottom and top. */
    public void inflate(double dx, double dy) {
        left -= dx;
        right += dx;
        bottom -= dy;
        top += dy;
    }

    public boolean contains(Rectangle2D rectangle) {
        return rectangle != null && left <= rectangle.left && right >= rectangle.right
                && bottom <= rectangle.bottom && top >= rectangle.top;
    }
}
