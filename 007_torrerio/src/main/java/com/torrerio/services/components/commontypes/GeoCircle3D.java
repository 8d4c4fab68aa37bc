/*
 * 3D circle geometry adding only a radius to Geometry3D; the no-arg constructor sets the type to
 * CIRCLE3D.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoCircle3D extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double radius;

    public GeoCircle3D() {
        super();
        this.type = GeometryType.CIRCLE3D;
    }

    public GeoCircle3D(GeoCircle3D other) {
        super(other);
        // Only the radius is copied here; everything else comes from Geometry3D's copy
        // constructor.
        this.radius = other.radius;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoCircle3D rhs = (GeoCircle3D) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.radius, rhs.radius).isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds 2027 and 2029 must stay odd for HashCodeBuilder; the radius joins the hash after
        // Geometry3D's value.
        return new HashCodeBuilder(2027, 2029).appendSuper(super.hashCode())
                .append(this.radius).toHashCode();
    }
}
