/*
 * Ellipsoid geometry with three axis lengths over Geometry3D's state; the no-arg constructor types
 * it GEOELLIPSOID, and the copy constructor copies the axes after Geometry3D's part.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoEllipsoid extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double xAxis;

    public double yAxis;

    public double zAxis;

    public GeoEllipsoid() {
        super();
        this.type = GeometryType.GEOELLIPSOID;
    }

    public GeoEllipsoid(GeoEllipsoid other) {
        super(other);
        this.xAxis = other.xAxis;
        this.yAxis = other.yAxis;
        this.zAxis = other.zAxis;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoEllipsoid rhs = (GeoEllipsoid) obj;
        // After the exact class check and Geometry3D's equals, each axis must match bit for bit
        // through EqualsBuilder's double comparison.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.xAxis, rhs.xAxis)
                .append(this.yAxis, rhs.yAxis)
                .append(this.zAxis, rhs.zAxis).isEquals();
    }

    @Override
    public int hashCode() {
        // The three axes enter the hash in x, y, z order, the same order equals uses, after
        // Geometry3D's hash.
        return new HashCodeBuilder(2211, 2213).appendSuper(super.hashCode())
                .append(this.xAxis)
                .append(this.yAxis)
                .append(this.zAxis).toHashCode();
    }
}
