/*
 * 3D line geometry adding no fields to Geometry3D; the no-arg constructor sets the type to LINE3D.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoLine3D extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoLine3D() {
        super();
        this.type = GeometryType.LINE3D;
    }

    public GeoLine3D(GeoLine3D other) {
        // All copied state comes from Geometry3D's copy constructor.
        super(other);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoLine3D rhs = (GeoLine3D) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // The hash is Geometry3D's hash combined through the odd seeds 2223 and 2225, consistent
        // with equals deferring to Geometry3D.
        return new HashCodeBuilder(2223, 2225).appendSuper(super.hashCode()).toHashCode();
    }
}
