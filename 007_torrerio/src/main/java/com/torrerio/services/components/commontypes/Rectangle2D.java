/*
 * Models a floating-point rectangle by its left-bottom and right-top corners, so y grows upward,
 * with both corners in public mutable fields. Width, height and the two-argument intersection test
 * subtract through BigDecimal values built from Double.toString, so they give the decimal
 * difference instead of binary rounding noise. Unlike the integer Rectangle, width and height keep
 * their sign, so swapped corners make isValid false. Static helpers compute a bounding union and
 * two intersection tests, and moveToCenter and zoom both move the corners through offset.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Rectangle2D implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public Point2D leftBottom;
    public Point2D rightTop;

    public Rectangle2D() {
        this.leftBottom = new Point2D();
        this.rightTop = new Point2D();
    }

    public Rectangle2D(Rectangle2D rect2D) {
        if (rect2D == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Rectangle2D.class.getName()));
        }
        if (rect2D.leftBottom == null || rect2D.rightTop == null) {
            throw new IllegalArgumentException(resource.getMessage("Rectangle2D.constructor.rect2D.illegal"));
        }
        this.leftBottom = new Point2D(rect2D.leftBottom);
        this.rightTop = new Point2D(rect2D.rightTop);
    }

    public Rectangle2D(Point2D leftBottom, Point2D rightTop) {
        if (leftBottom == null || rightTop == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Rectangle2D.class.getName()));
        }
        this.leftBottom = new Point2D(leftBottom);
        this.rightTop = new Point2D(rightTop);
    }

    public Rectangle2D(double left, double bottom, double right, double top) {
        this.leftBottom = new Point2D(left, bottom);
        this.rightTop = new Point2D(right, top);
    }

    /**
     * With plain doubles 0.3 - 0.1 gives 0.19999999999999998, while this route gives 0.2; a null
     * corner gives 0 and reversed corners give a negative width.
     */
    public double width() {
        double w = 0.0;
        if (this.rightTop != null && this.leftBottom != null) {
            BigDecimal big1 = new BigDecimal(Double.toString(this.rightTop.x));
            BigDecimal big2 = new BigDecimal(Double.toString(this.leftBottom.x));
            w = big1.subtract(big2).doubleValue();
        }
        return w;
    }

    @Deprecated
    public double getWidth() {
        return width();
    }

    public double height() {
        double h = 0.0;
        if (this.rightTop != null && this.leftBottom != null) {
            BigDecimal big1 = new BigDecimal(Double.toString(this.rightTop.y));
            BigDecimal big2 = new BigDecimal(Double.toString(this.leftBottom.y));
            h = big1.subtract(big2).doubleValue();
        }
        return h;
    }

    @Deprecated
    public double getHeight() {
        return height();
    }

    /**
     * Uses plain double arithmetic, not BigDecimal, so the midpoint may carry binary rounding;
     * e.g. (0,0)-(3,5) gives (1.5,2.5).
     */
    public Point2D center() {
        double cx = (this.leftBottom.x + this.rightTop.x) / 2.0;
        double cy = (this.leftBottom.y + this.rightTop.y) / 2.0;
        return new Point2D(cx, cy);
    }

    @Deprecated
    public Point2D getCenter() {
        return center();
    }

    /**
     * Returns null for a null or empty array and when every element is null; otherwise null
     * elements are skipped.
     */
    public static Rectangle2D union(Rectangle2D... rect2Ds) {

        if (rect2Ds == null || rect2Ds.length == 0) {
            return null;
        }

        // A single element is returned as a new rectangle built from it, the same result the loop
        // would give.
        if (rect2Ds.length == 1) {
            if (rect2Ds[0] != null) {
                return new Rectangle2D(rect2Ds[0]);
            } else {
                return null;
            }
        }

        Rectangle2D res = null;
        for (int i = 0; i < rect2Ds.length; i++) {
            Rectangle2D rect2D = rect2Ds[i];

            if (rect2D != null) {
                // The first non-null rectangle seeds the result, and each later one can only widen
                // it; e.g. (0,0)-(2,2) and (1,-1)-(3,1) give (0,-1)-(3,2).
                if (res == null) {
                    res = new Rectangle2D(rect2D);
                }
                if (res.leftBottom.x > rect2D.leftBottom.x) {
                    res.leftBottom.x = rect2D.leftBottom.x;
                }
                if (res.leftBottom.y > rect2D.leftBottom.y) {
                    res.leftBottom.y = rect2D.leftBottom.y;
                }
                if (res.rightTop.x < rect2D.rightTop.x) {
                    res.rightTop.x = rect2D.rightTop.x;
                }
                if (res.rightTop.y < rect2D.rightTop.y) {
                    res.rightTop.y = rect2D.rightTop.y;
                }
            }
        }

        return res;
    }

    /**
     * All four overlaps must exceed 1e-10, so rectangles that only share an edge do not count;
     * e.g. (0,0)-(1,1) and (1,0)-(2,1) give rangeX2 = 0, so the result is false.
     */
    public static boolean isIntersected(Rectangle2D oneRect2D, Rectangle2D anotherRect2D) {
        if (oneRect2D == null || anotherRect2D == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("Rectangle2D.isIntersected.argument.null"));
        }

        // Computes 1/1e10 to 16 decimal places, i.e. 1e-10, as the smallest overlap treated as
        // real.
        BigDecimal bd = new BigDecimal(Double.toString(1.0));
        double przero = bd.divide(new BigDecimal(Double.toString(1.0E10)), 16,
                BigDecimal.ROUND_HALF_UP).doubleValue();

        double rangeX1 = sub(anotherRect2D.rightTop.x, oneRect2D.leftBottom.x);

        double rangeX2 = sub(oneRect2D.rightTop.x, anotherRect2D.leftBottom.x);

        double rangeY1 = sub(oneRect2D.rightTop.y, anotherRect2D.leftBottom.y);

        double rangeY2 = sub(anotherRect2D.rightTop.y, oneRect2D.leftBottom.y);

        boolean bIntersected = false;
        if (rangeX1 > przero && rangeX2 > przero && rangeY1 > przero && rangeY2 > przero) {
            bIntersected = true;
        } else {
            bIntersected = false;
        }

        return bIntersected;
    }

    /**
     * Same decimal subtraction as width and height, so a difference like 0.3 - 0.1 is not shrunk
     * by binary rounding.
     */
    private static double sub(double num1, double num2) {
        BigDecimal big1 = new BigDecimal(Double.toString(num1));
        BigDecimal big2 = new BigDecimal(Double.toString(num2));
        return big1.subtract(big2).doubleValue();
    }

    /**
     * Unlike the two-argument form, these comparisons are inclusive, so touching edges or corners
     * count as intersecting; e.g. (0,0)-(1,1) and (1,0)-(2,1) give true.
     */
    public static boolean isIntersected(Rectangle2D oneRect2D, Rectangle2D anotherRect2D,
                                        int precision) {
        if (oneRect2D == null) {
            throw new IllegalArgumentException(resource.getMessage("Rectangle2D.isIntersectedByPrecision.argument.oneRect2D.null"));
        }
        if (anotherRect2D == null) {
            throw new IllegalArgumentException(resource.getMessage("Rectangle2D.isIntersectedByPrecision.argument.oneRect2D.null"));
        }

        boolean intersected = false;

        if (oneRect2D.leftBottom.x <= anotherRect2D.rightTop.x
                && oneRect2D.leftBottom.y <= anotherRect2D.rightTop.y
                && oneRect2D.rightTop.x >= anotherRect2D.leftBottom.x
                && oneRect2D.rightTop.y >= anotherRect2D.leftBottom.y) {
            intersected = true;
        } else {
            // Reached only when the inclusive test fails; it then accepts only if each of the four
            // differences is under 10^-precision (under 0.001 for precision 3). That needs one
            // rectangle's left edge to lie near the other's right edge and its right edge near the
            // other's left edge, and the same in y.
            double tolerance = Math.pow(10.0, -precision);
            double rangeX1 = oneRect2D.leftBottom.x - anotherRect2D.rightTop.x;
            double rangeY1 = oneRect2D.leftBottom.y - anotherRect2D.rightTop.y;
            double rangeX2 = oneRect2D.rightTop.x - anotherRect2D.leftBottom.x;
            double rangeY2 = oneRect2D.rightTop.y - anotherRect2D.leftBottom.y;

            if (Math.abs(rangeX1) < tolerance && Math.abs(rangeY1) < tolerance
                    && Math.abs(rangeX2) < tolerance && Math.abs(rangeY2) < tolerance) {
                intersected = true;
            }
        }

        return intersected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Rectangle2D)) {
            return false;
        } else {
            Rectangle2D tmpObj = (Rectangle2D) obj;
            return new EqualsBuilder()
                    .append(this.leftBottom, tmpObj.leftBottom)
                    .append(this.rightTop, tmpObj.rightTop).isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Both constants must stay odd for HashCodeBuilder; the hash uses the same two corners as
        // equals.
        return new HashCodeBuilder(99, 101)
                .append(this.leftBottom)
                .append(this.rightTop).toHashCode();
    }

    @Override
    public String toString() {
        return "[" + this.leftBottom + ", " + this.rightTop + "]";
    }

    public boolean contains(Point2D point2D) {
        if (point2D == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("Rectangle2D.contains.argument.point2D.null"));
        }

        return contains(point2D.x, point2D.y);
    }

    /**
     * Edges are inclusive, so every rectangle contains itself; only corner coordinates are
     * compared, and neither rectangle is checked for validity.
     */
    public boolean contains(Rectangle2D rect2D) {
        if (rect2D == null) {
            throw new IllegalArgumentException(resource.getMessage("Rectangle2D.containsByRect.argument.rect2D.null"));
        }

        return (this.leftBottom.x <= rect2D.leftBottom.x) && (this.leftBottom.y <= rect2D.leftBottom.y)
                && (this.rightTop.x >= rect2D.rightTop.x) && (this.rightTop.y >= rect2D.rightTop.y);
    }

    /**
     * Boundary points count as inside, e.g. (2,1) lies within (0,0)-(2,2); with reversed corners
     * every point falls outside.
     */
    public boolean contains(double x, double y) {
        return (this.leftBottom.x <= x) && (this.leftBottom.y <= y)
                && (this.rightTop.x >= x) && (this.rightTop.y >= y);
    }

    /**
     * The displacement is the target minus the current center; for (0,0)-(2,2) and target (5,5) it
     * is (4,4).
     */
    public Rectangle2D moveToCenter(Point2D point2D) {
        Point2D center = center();
        this.offset(point2D.x - center.x, point2D.y - center.y);

        return this;
    }

    public Rectangle2D moveToCenter(double x, double y) {
        Point2D center = center();
        this.offset(x - center.x, y - center.y);

        return this;
    }

    public Rectangle2D offset(double offsetX, double offsetY) {
        this.leftBottom.offset(offsetX, offsetY);
        this.rightTop.offset(offsetX, offsetY);

        return this;
    }

    /**
     * Keeps the center fixed: right-top moves out by the full size change, then both corners move
     * back by half of it. For example, (0,0)-(4,2) at factor 2 gives a delta of (4,2), then
     * (0,0)-(8,4), then (-2,-1)-(6,3). A factor at or below zero returns the rectangle unchanged
     * instead of throwing.
     */
    public Rectangle2D zoom(double zoom) {
        if (zoom <= 0) {
            return this;
        } else {
            double deltaWidth = this.width() * (zoom - 1.0);
            double deltaHeight = this.height() * (zoom - 1.0);
            this.rightTop.offset(deltaWidth, deltaHeight);
            this.offset(-deltaWidth / 2, -deltaHeight / 2);
            return this;
        }
    }

    /**
     * False for a zero or negative width or height, so reversed corners and a null corner both
     * make the rectangle invalid.
     */
    public boolean isValid() {
        boolean isValid = true;
        if (this.width() <= 0.0 || this.height() <= 0.0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Throws instead of returning a default when left-bottom is null, which none of the
     * constructors leave behind.
     */
    public double getLeft() {
        if (leftBottom != null) {
            return this.leftBottom.x;
        }
        throw new IllegalStateException(
                resource.getMessage("Rectangle2D.getLeft.leftBottom.noinitialized"));
    }

    /**
     * Creates a default corner when needed, changes one coordinate and returns this, so edge
     * setters can be chained.
     */
    public Rectangle2D setLeft(double left) {
        if (this.leftBottom == null) {
            this.leftBottom = new Point2D();
        }
        this.leftBottom.x = left;
        return this;
    }

    public double getRight() {
        if (rightTop != null) {
            return this.rightTop.x;
        }
        throw new IllegalStateException(
                resource.getMessage("Rectangle2D.getRight.rightTop.noinitialized"));
    }

    public Rectangle2D setRight(double right) {
        if (this.rightTop == null) {
            this.rightTop = new Point2D();
        }
        this.rightTop.x = right;
        return this;
    }

    public Rectangle2D setTop(double top) {
        if (this.rightTop == null) {
            this.rightTop = new Point2D();
        }
        this.rightTop.y = top;
        return this;
    }

    public double getTop() {
        if (rightTop != null) {
            return this.rightTop.y;
        }
        throw new IllegalStateException(
                resource.getMessage("Rectangle2D.getRight.rightTop.noinitialized"));
    }

    public Rectangle2D setBottom(double bottom) {
        if (this.leftBottom == null) {
            this.leftBottom = new Point2D();
        }
        this.leftBottom.y = bottom;
        return this;
    }

    public double getBottom() {
        if (leftBottom != null) {
            return this.leftBottom.y;
        }
        throw new IllegalStateException(
                resource.getMessage("Rectangle2D.getLeft.leftBottom.noinitialized"));
    }
}
