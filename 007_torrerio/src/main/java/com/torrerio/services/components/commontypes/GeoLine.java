/*
 * Line geometry that adds no fields; the no-arg constructor sets the type to LINE, and all other
 * state lives in Geometry.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoLine extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoLine() {
        super();
        this.type = GeometryType.LINE;
    }

    public GeoLine(GeoLine other) {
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
        GeoLine rhs = (GeoLine) obj;
        // Equality is Geometry's equality plus an exact class match, so a GeoLine never equals
        // another Geometry subclass.
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2219, 2221).appendSuper(super.hashCode()).toHashCode();
    }
}
