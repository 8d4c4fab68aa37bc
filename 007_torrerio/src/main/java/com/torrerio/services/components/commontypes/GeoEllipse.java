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

    public GeoEllipse(GeoEllipse other) {
        super(other);
        this.semimajorAxis = other.semimajorAxis;
        this.semiminorAxis = other.semiminorAxis;
        this.rotation = other.rotation;
        this.center = other.center;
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
