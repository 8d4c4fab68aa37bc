/*
 * Serializable value type with no fields; equals accepts any instance of exactly this class, so
 * subclasses and other types are always unequal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TransportationAnalystParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public TransportationAnalystParameter() {
        super();
    }

    public TransportationAnalystParameter(TransportationAnalystParameter other) {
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
        // With nothing appended, HashCodeBuilder yields its initial value, 2487, for every
        // instance.
        return new HashCodeBuilder(2487, 2489).toHashCode();
    }
}
