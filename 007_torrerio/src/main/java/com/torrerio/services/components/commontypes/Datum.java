/*
 * Names a geodetic datum by type and name and ties it to a spheroid. The copy constructor, equals
 * and hashCode all cover exactly these three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Datum implements Serializable {

    private static final long serialVersionUID = 1L;

    public DatumType type;

    public String name;

    public Spheroid spheroid;

    public Datum() {
        super();
    }

    /**
     * The copy refers to the same Spheroid instance as the source rather than building a new one.
     */
    public Datum(Datum other) {
        this.type = other.type;
        this.name = other.name;
        this.spheroid = other.spheroid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Datum rhs = (Datum) obj;
        // Spheroid equality is left to Spheroid.equals, and each null field equals only null.
        return new EqualsBuilder()
                .append(this.type, rhs.type)
                .append(this.name, rhs.name)
                .append(this.spheroid, rhs.spheroid).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2091, 2093)
                .append(this.type)
                .append(this.name)
                .append(this.spheroid).toHashCode();
    }
}
