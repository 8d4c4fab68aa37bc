/*
 * Circle geometry: a center Point2D and a radius over Geometry's state, typed CIRCLE by the no-arg
 * constructor that the id constructor calls first.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoCircle extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public Point2D center;

    public double radius;

    public GeoCircle() {
        super();
        this.type = GeometryType.CIRCLE;
    }

    public GeoCircle(int id, Point2D center, double radius) {
        this();
        this.id = id;
        // The given center is kept by reference, so the caller and the circle share one Point2D.
        this.center = center;
        this.radius = radius;
    }

    public GeoCircle(GeoCircle other) {
        super(other);
        // Copies get their own center object; a null center stays null.
        this.center = other.center == null ? null : new Point2D(other.center);
        this.radius = other.radius;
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
        GeoCircle rhs = (GeoCircle) obj;
        // The class must match exactly and Geometry's equals must agree before center and radius
        // are compared.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.center, rhs.center)
                .append(this.radius, rhs.radius).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2187, 2189).appendSuper(super.hashCode())
                .append(this.center)
                .append(this.radius).toHashCode();
    }
}
