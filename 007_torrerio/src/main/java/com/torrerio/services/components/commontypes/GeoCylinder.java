/*
 * Cylinder geometry over Geometry3D with separate bottom and top radii and a height; the no-arg
 * constructor sets the type to GEOCYLINDER, and the copy constructor copies the three values after
 * Geometry3D's part.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoCylinder extends Geometry3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public double bottomRadius;

    public double topRadius;

    public double height;

    public GeoCylinder() {
        super();
        this.type = GeometryType.GEOCYLINDER;
    }

    public GeoCylinder(GeoCylinder other) {
        super(other);
        this.bottomRadius = other.bottomRadius;
        this.topRadius = other.topRadius;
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
        GeoCylinder rhs = (GeoCylinder) obj;
        // Equal only for the exact same class, equal Geometry3D state and all three doubles
        // matching bit for bit, so NaN matches NaN but 0.0 does not match -0.0.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.bottomRadius, rhs.bottomRadius)
                .append(this.topRadius, rhs.topRadius)
                .append(this.height, rhs.height).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2203, 2205).appendSuper(super.hashCode())
                .append(this.bottomRadius)
                .append(this.topRadius)
                .append(this.height).toHashCode();
    }
}
