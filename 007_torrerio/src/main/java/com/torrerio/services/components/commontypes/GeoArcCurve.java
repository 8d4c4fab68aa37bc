/*
 * Geometry subclass that adds no fields of its own; copying, equality and hashing all rest on
 * Geometry's state.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoArcCurve extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoArcCurve() {
        super();
    }

    public GeoArcCurve(GeoArcCurve other) {
        super(other);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class match, so a GeoArcCurve never equals a plain Geometry or another subclass
        // even with the same inherited state.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoArcCurve rhs = (GeoArcCurve) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2163, 2165).appendSuper(super.hashCode()).toHashCode();
    }
}
