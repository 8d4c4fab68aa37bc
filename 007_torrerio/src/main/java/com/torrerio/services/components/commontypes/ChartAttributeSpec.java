/*
 * Serializable value pairing an integer attribute code with a required flag. Equal specs hash
 * alike because both methods use the same two fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChartAttributeSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;

    public boolean required;

    public ChartAttributeSpec() {
        super();
    }

    public ChartAttributeSpec(ChartAttributeSpec other) {
        // other must be non-null; reading its fields otherwise throws NullPointerException.
        this.code = other.code;
        this.required = other.required;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The getClass check means subclass instances never compare equal to a plain spec.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ChartAttributeSpec rhs = (ChartAttributeSpec) obj;
        return new EqualsBuilder()
                .append(this.code, rhs.code)
                .append(this.required, rhs.required).isEquals();
    }

    @Override
    public int hashCode() {
        // Field order matches equals. Both seeds must stay odd or HashCodeBuilder throws.
        return new HashCodeBuilder(2015, 2017)
                .append(this.code)
                .append(this.required).toHashCode();
    }
}
