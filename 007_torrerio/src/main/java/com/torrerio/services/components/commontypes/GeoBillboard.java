/*
 * 3D billboard geometry that adds no fields to Geometry3D; the no-arg constructor tags it
 * GEOBILLBOARD, and equality and hashing rest entirely on Geometry3D's state plus an exact class
 * match.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoBillboard extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoBillboard() {
        super();
        this.type = GeometryType.GEOBILLBOARD;
    }

    public GeoBillboard(GeoBillboard other) {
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
        GeoBillboard rhs = (GeoBillboard) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // The seeds 2171 and 2173 are odd, as HashCodeBuilder requires; an even seed throws
        // IllegalArgumentException.
        return new HashCodeBuilder(2171, 2173).appendSuper(super.hashCode()).toHashCode();
    }
}
