/*
 * Ellipse geometry made of a center Point2D, semimajor and semiminor axes and a rotation, over
 * Geometry's state. The no-arg constructor types it ELLIPSE, and the five-argument constructor
 * runs it first, then stores the caller's center object itself. Copying gives an independent
 * center object, and equals and hashCode append the four ellipse fields after Geometry's result.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoEllipse extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public double semimajorAxis;

    public double semiminorAxis;

    public double rotation;

    public Point2D center;

    public GeoEllipse() {
        super();
        this.type = GeometryType.ELLIPSE;
    }

    /**
     * Argument order is center, rotation, semimajor, semiminor, unlike the field declaration
     * order; all are doubles, so a swap compiles without error.
     */
    public GeoEllipse(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis) {
        this();
        this.id = id;
        this.center = center;
        this.rotation = rotation;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
    }

    public GeoEllipse(GeoEllipse other) {
        super(other);
        this.semimajorAxis = other.semimajorAxis;
        this.semiminorAxis = other.semiminorAxis;
        this.rotation = other.rotation;
        this.center = other.center == null ? null : new Point2D(other.center);
    }

    /**
     * 获取中心点
     */
    @Override
    public Point2D getCenter() {
        // Hands out the stored center itself, which may be null and is shared with whoever changes
        // it.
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
        GeoEllipse rhs = (GeoEllipse) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.semimajorAxis, rhs.semimajorAxis)
                .append(this.semiminorAxis, rhs.semiminorAxis)
                .append(this.rotation, rhs.rotation)
                .append(this.center, rhs.center).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2207, 2209).appendSuper(super.hashCode())
                .append(this.semimajorAxis)
                .append(this.semiminorAxis)
                .append(this.rotation)
                .append(this.center).toHashCode();
    }
}
