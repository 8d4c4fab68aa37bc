/*
 * Holds a datasource name. Equality and hashing use only that name, and the copy constructor
 * copies just that string.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SimpleMapParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String datasourceName;

    public SimpleMapParameter() {
        super();
    }

    public SimpleMapParameter(SimpleMapParameter other) {
        this.datasourceName = other.datasourceName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SimpleMapParameter rhs = (SimpleMapParameter) obj;
        // Two null names compare equal, and a null name never equals a set one. The comparison is
        // exact, so names differing only in letter case are unequal.
        return new EqualsBuilder()
                .append(this.datasourceName, rhs.datasourceName).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2415, 2417)
                .append(this.datasourceName).toHashCode();
    }
}
