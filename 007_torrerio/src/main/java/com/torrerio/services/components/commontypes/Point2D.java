/*
 * Mutable double-precision point that can be moved in place, and the base class of Point3D. equals
 * requires exactly the same class, so a Point2D never equals a Point3D even when x and y match.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 二维点
 */
public class Point2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * x坐标
     */
    public double x;

    /**
     * y坐标
     */
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D point2D) {
        this.x = point2D.x;
        this.y = point2D.y;
    }

    /**
     * 平移点坐标
     */
    public void offset(double dx, double dy) {
        // Changes this object rather than returning a new point, so every holder of the same
        // reference sees the move. For example, [1.0,2.0] offset by (0.5, -2) becomes [1.5,0.0].
        this.x += dx;
        this.y += dy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        Point2D rhs = (Point2D) obj;
        // EqualsBuilder compares doubles through Double.doubleToLongBits, so NaN equals NaN while
        // 0.0 and -0.0 are unequal.
        return new EqualsBuilder().append(this.x, rhs.x).append(this.y, rhs.y).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1113, 1115).append(this.x).append(this.y).toHashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("[").append(this.x).append(",").append(this.y).append("]").toString();
    }
}
