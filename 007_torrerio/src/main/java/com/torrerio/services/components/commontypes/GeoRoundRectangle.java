/*
 * Rounded rectangle geometry: a center Point2D, height, width, radiusX, radiusY and a rotation,
 * over Geometry's state. The no-arg constructor types it ROUNDRECTANGLE, and the seven-argument
 * constructor runs it first and then stores the caller's center itself. The copy constructor gives
 * the copy its own center, and equals and hashCode take in all six fields after Geometry's result.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoRoundRectangle extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public double height;

    public double width;

    public double radiusX;

    public double radiusY;

    public double rotation;

    public Point2D center;

    public GeoRoundRectangle() {
        super();
        this.type = GeometryType.ROUNDRECTANGLE;
    }

    /**
     * Height comes before width in the argument list; both are doubles, so swapping them compiles
     * and silently exchanges the two sizes.
     */
    public GeoRoundRectangle(int id, Point2D center, double height, double width, double radiusX, double radiusY, double rotation) {
        this();
        this.id = id;
        this.center = center;
        this.height = height;
        this.width = width;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.rotation = rotation;
    }

    public GeoRoundRectangle(GeoRoundRectangle other) {
        super(other);
        this.height = other.height;
        this.width = other.width;
        this.radiusX = other.radiusX;
        this.radiusY = other.radiusY;
        this.rotation = other.rotation;
        this.center = other.center == null ? null : new Point2D(other.center);
    }

    /**
     * 获取中心点
     */
    @Override
    public Point2D getCenter() {
        // Returns the stored center reference, shared with the caller and null if never set.
        return center;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoRoundRectangle rhs = (GeoRoundRectangle) obj;
        // Five doubles are compared by bit pattern and the center through Point2D's equals, after
        // the class check and Geometry's equals.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.height, rhs.height)
                .append(this.width, rhs.width)
                .append(this.radiusX, rhs.radiusX)
                .append(this.radiusY, rhs.radiusY)
                .append(this.rotation, rhs.rotation)
                .append(this.center, rhs.center).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2231, 2233).appendSuper(super.hashCode())
                .append(this.height)
                .append(this.width)
                .append(this.radiusX)
                .append(this.radiusY)
                .append(this.rotation)
                .append(this.center).toHashCode();
    }
}
