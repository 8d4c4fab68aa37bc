/*
 * 3D box geometry with width, height and length on top of Geometry3D; the no-arg constructor sets
 * the type to GEOBOX and the copy constructor copies the three sizes after Geometry3D's part.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoBox extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double width;

    public double height;

    public double length;

    public GeoBox() {
        super();
        this.type = GeometryType.GEOBOX;
    }

    public GeoBox(GeoBox other) {
        super(other);
        this.width = other.width;
        this.height = other.height;
        this.length = other.length;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoBox rhs = (GeoBox) obj;
        // Doubles are compared through their long bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 count as different sizes.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.width, rhs.width)
                .append(this.height, rhs.height)
                .append(this.length, rhs.length).isEquals();
    }

    @Override
    public int hashCode() {
        // Fields enter the hash in the same order as equals compares them.
        return new HashCodeBuilder(2175, 2177).appendSuper(super.hashCode())
                .append(this.width)
                .append(this.height)
                .append(this.length).toHashCode();
    }
}
