/*
 * Serializable coordinate system description: name, unit, system type, spatial reference type,
 * prime meridian and datum. It can be built empty, with only a type, or as a field-by-field copy.
 * Equality and hashing cover all six fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CoordSys implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public Unit unit;

    public CoordSysType type;

    public SpatialRefType spatialRefType;

    public PrimeMeridian primeMeridian;

    public Datum datum;

    public CoordSys() {
        super();
    }

    public CoordSys(CoordSysType type) {
        super();
        // Every other field stays null until it is assigned.
        this.type = type;
    }

    public CoordSys(CoordSys other) {
        // other must be non-null. Each field's reference is reused, so no nested object is
        // duplicated.
        this.name = other.name;
        this.unit = other.unit;
        this.type = other.type;
        this.spatialRefType = other.spatialRefType;
        this.primeMeridian = other.primeMeridian;
        this.datum = other.datum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CoordSys rhs = (CoordSys) obj;
        // getClass rejects subclasses, and fields left null match only null in the other object.
        return new EqualsBuilder()
                .append(this.name, rhs.name)
                .append(this.unit, rhs.unit)
                .append(this.type, rhs.type)
                .append(this.spatialRefType, rhs.spatialRefType)
                .append(this.primeMeridian, rhs.primeMeridian)
                .append(this.datum, rhs.datum).isEquals();
    }

    @Override
    public int hashCode() {
        // Fields go in the same order as equals, so equal systems hash alike.
        return new HashCodeBuilder(2059, 2061)
                .append(this.name)
                .append(this.unit)
                .append(this.type)
                .append(this.spatialRefType)
                .append(this.primeMeridian)
                .append(this.datum).toHashCode();
    }
}
