/*
 * Serializable result type with no fields. Any two instances of exactly this class are equal, and
 * every instance returns the same hash code.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpatialAnalyst3DResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public SpatialAnalyst3DResult() {
        super();
    }

    /**
     * The copy constructor has nothing to copy and never reads its argument.
     */
    public SpatialAnalyst3DResult(SpatialAnalyst3DResult other) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With nothing appended, the builder yields a value fixed by its two odd seeds.
        // HashCodeBuilder requires odd seeds, so keep them odd if they are changed.
        return new HashCodeBuilder(2423, 2425).toHashCode();
    }
}
