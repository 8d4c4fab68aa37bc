/*
 * Holds one public string, mapName, and equality and hashing depend on it alone. Two parameters
 * with the same name are equal, and so are two whose names are both null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorStyleParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mapName;

    public VectorStyleParameter() {
        super();
    }

    /**
     * Strings cannot change, so this copy is fully independent. A null argument throws
     * NullPointerException.
     */
    public VectorStyleParameter(VectorStyleParameter other) {
        this.mapName = other.mapName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorStyleParameter rhs = (VectorStyleParameter) obj;
        return new EqualsBuilder()
                .append(this.mapName, rhs.mapName).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2571, 2573)
                .append(this.mapName).toHashCode();
    }
}
