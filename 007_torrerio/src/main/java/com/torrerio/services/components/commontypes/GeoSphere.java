/*
 * Describes a sphere as a Geometry3D subtype with one extra value, radius. The default constructor
 * tags the instance as GeometryType.GEOSPHERE, and equals and hashCode extend the parent's results
 * with the radius.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoSphere extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double radius;

    public GeoSphere() {
        super();
        this.type = GeometryType.GEOSPHERE;
    }

    /**
     * Copies radius itself and leaves inherited state to Geometry3D's copy constructor.
     */
    public GeoSphere(GeoSphere other) {
        super(other);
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
        GeoSphere rhs = (GeoSphere) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.radius, rhs.radius).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2235, 2237).appendSuper(super.hashCode())
                .append(this.radius).toHashCode();
    }
}
