/*
 * Curve geometry given by an array of Point2D control points over Geometry's state; the no-arg
 * constructor sets the type to CURVE and the id constructor reuses it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoCurve extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public Point2D[] controlPoints;

    public GeoCurve() {
        super();
        this.type = GeometryType.CURVE;
    }

    public GeoCurve(int id, Point2D[] controlPoints) {
        this();
        this.id = id;
        // The array is stored as passed, so it is shared with the caller.
        this.controlPoints = controlPoints;
    }

    public GeoCurve(GeoCurve other) {
        super(other);
        // Null control points stay null in the copy.
        this.controlPoints = other.controlPoints == null ? null : other.controlPoints.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoCurve rhs = (GeoCurve) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.controlPoints, rhs.controlPoints).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder hashes the array element by element, matching the element-wise
        // comparison in equals.
        return new HashCodeBuilder(2199, 2201).appendSuper(super.hashCode())
                .append(this.controlPoints).toHashCode();
    }
}
