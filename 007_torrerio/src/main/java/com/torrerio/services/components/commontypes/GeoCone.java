/*
 * Cone geometry with a bottom radius and height over Geometry3D's state; the no-arg constructor
 * types it GEOCONE, and the copy constructor adds the two values after Geometry3D's part.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoCone extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double bottomRadius;

    public double height;

    public GeoCone() {
        super();
        this.type = GeometryType.GEOCONE;
    }

    public GeoCone(GeoCone other) {
        super(other);
        this.bottomRadius = other.bottomRadius;
        this.height = other.height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoCone rhs = (GeoCone) obj;
        // Geometry3D's equals is folded in first, so cones with matching radius and height but
        // differing inherited state are not equal.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.bottomRadius, rhs.bottomRadius)
                .append(this.height, rhs.height).isEquals();
    }

    @Override
    public int hashCode() {
        // Same fields in the same order as equals, keeping equal cones on equal hashes.
        return new HashCodeBuilder(2195, 2197).appendSuper(super.hashCode())
                .append(this.bottomRadius)
                .append(this.height).toHashCode();
    }
}
