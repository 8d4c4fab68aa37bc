/*
 * Holds a scale and resolution pair, compared and hashed by both values.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LODInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public double scale;

    public double resolution;

    public LODInfo() {
        super();
    }

    public LODInfo(LODInfo other) {
        this.scale = other.scale;
        this.resolution = other.resolution;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        LODInfo rhs = (LODInfo) obj;
        // EqualsBuilder compares doubles by bit pattern, so a scale of 0.0 and one of -0.0 are
        // unequal while two NaN values are equal.
        return new EqualsBuilder()
                .append(this.scale, rhs.scale)
                .append(this.resolution, rhs.resolution).isEquals();
    }

    @Override
    public int hashCode() {
        // Each double is folded in through its long bits, matching the bitwise comparison in
        // equals.
        return new HashCodeBuilder(2299, 2301)
                .append(this.scale)
                .append(this.resolution).toHashCode();
    }
}
