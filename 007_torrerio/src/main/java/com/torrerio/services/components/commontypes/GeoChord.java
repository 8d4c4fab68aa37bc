/*
 * Chord geometry described by a center, semimajor and semiminor axes, a start and sweep angle and
 * a rotation, on top of Geometry's state. The no-arg constructor types it CHORD, and the
 * seven-argument constructor builds on it, storing the given center object as is. The copy
 * constructor gives the copy its own Point2D for the center, and equals and hashCode add all six
 * chord fields after Geometry's result.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoChord extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public double semimajorAxis;

    public double semiminorAxis;

    public double startAngle;

    public double sweepAngle;

    public double rotation;

    public Point2D center;

    public GeoChord() {
        super();
        this.type = GeometryType.CHORD;
    }

    /**
     * Parameter order is center, semimajor, semiminor, start, sweep, rotation, which differs from
     * GeoEllipticArc's constructor where rotation comes right after center; as all are doubles,
     * mixing them up compiles and silently swaps values.
     */
    public GeoChord(int id, Point2D center, double semimajorAxis, double semiminorAxis, double startAngle, double sweepAngle, double rotation) {
        this();
        this.id = id;
        this.center = center;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.rotation = rotation;
    }

    public GeoChord(GeoChord other) {
        super(other);
        this.semimajorAxis = other.semimajorAxis;
        this.semiminorAxis = other.semiminorAxis;
        this.startAngle = other.startAngle;
        this.sweepAngle = other.sweepAngle;
        this.rotation = other.rotation;
        this.center = other.center == null ? null : new Point2D(other.center);
    }

    /**
     * 获取中心点
     */
    @Override
    public Point2D getCenter() {
        // Returns the stored reference, not a copy, so callers that change it change the chord; it
        // is null until a center is set.
        return center;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoChord rhs = (GeoChord) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.semimajorAxis, rhs.semimajorAxis)
                .append(this.semiminorAxis, rhs.semiminorAxis)
                .append(this.startAngle, rhs.startAngle)
                .append(this.sweepAngle, rhs.sweepAngle)
                .append(this.rotation, rhs.rotation)
                .append(this.center, rhs.center).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2183, 2185).appendSuper(super.hashCode())
                .append(this.semimajorAxis)
                .append(this.semiminorAxis)
                .append(this.startAngle)
                .append(this.sweepAngle)
                .append(this.rotation)
                .append(this.center).toHashCode();
    }
}
