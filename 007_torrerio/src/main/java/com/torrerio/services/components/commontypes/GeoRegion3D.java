/*
 * 3D region geometry with no fields of its own; the no-arg constructor types it REGION3D, and
 * copying, equality and hashing all rest on Geometry3D.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoRegion3D extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoRegion3D() {
        super();
        this.type = GeometryType.REGION3D;
    }

    public GeoRegion3D(GeoRegion3D other) {
        super(other);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // A getClass comparison rather than instanceof keeps equals symmetric: a GeoRegion3D and a
        // Geometry3D of another class are never equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoRegion3D rhs = (GeoRegion3D) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2227, 2229).appendSuper(super.hashCode()).toHashCode();
    }
}
