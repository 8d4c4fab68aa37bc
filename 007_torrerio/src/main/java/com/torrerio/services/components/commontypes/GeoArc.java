/*
 * Circular arc geometry built from a center point, radius, start angle and sweep angle on top of
 * Geometry's own state. The id constructor delegates to the no-arg one so the type is set to ARC
 * before its fields are filled in, while the copy constructor leaves the inherited part to
 * Geometry. equals and hashCode defer to Geometry first, then fold in the four arc fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoArc extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public double radius;

    public double startAngle;

    public double sweepAngle;

    public Point2D center;

    public GeoArc() {
        super();
        this.type = GeometryType.ARC;
    }

    public GeoArc(int id, Point2D center, double radius, double startAngle, double sweepAngle) {
        this();
        this.id = id;
        // Keeps the caller's Point2D itself, so later changes to that object move this arc's
        // center.
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public GeoArc(GeoArc other) {
        super(other);
        this.radius = other.radius;
        this.startAngle = other.startAngle;
        this.sweepAngle = other.sweepAngle;
        // A separate Point2D for the copy, so moving one arc's center object does not move the
        // other's.
        this.center = other.center == null ? null : new Point2D(other.center);
    }

    /**
     * 获取中心点
     */
    @Override
    public Point2D getCenter() {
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
        GeoArc rhs = (GeoArc) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.radius, rhs.radius)
                .append(this.startAngle, rhs.startAngle)
                .append(this.sweepAngle, rhs.sweepAngle)
                .append(this.center, rhs.center).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2159, 2161).appendSuper(super.hashCode())
                .append(this.radius)
                .append(this.startAngle)
                .append(this.sweepAngle)
                .append(this.center).toHashCode();
    }
}
