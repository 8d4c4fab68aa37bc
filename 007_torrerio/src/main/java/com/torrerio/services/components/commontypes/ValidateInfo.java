/*
 * Pairs a type string with a value string in public fields. Equality and hashing use both, and
 * null is allowed in either field but matches only null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ValidateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;

    public String value;

    public ValidateInfo() {
        super();
    }

    /**
     * Strings cannot change, so this plain field copy gives a fully independent object. A null
     * argument throws NullPointerException.
     */
    public ValidateInfo(ValidateInfo other) {
        this.type = other.type;
        this.value = other.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ValidateInfo rhs = (ValidateInfo) obj;
        return new EqualsBuilder()
                .append(this.type, rhs.type)
                .append(this.value, rhs.value).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2551, 2553)
                .append(this.type)
                .append(this.value).toHashCode();
    }
}
