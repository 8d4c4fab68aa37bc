/*
 * Serializable record of an id with two arrays of ServiceInfo results, compared and hashed over
 * all three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ControversialInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public ServiceInfo[] firstResults;

    public ServiceInfo[] secondResults;

    public ControversialInfo() {
        super();
    }

    public ControversialInfo(ControversialInfo other) {
        this.id = other.id;
        // Array references are reused, so changing an element through one object changes it in the
        // other.
        this.firstResults = other.firstResults;
        this.secondResults = other.secondResults;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ControversialInfo rhs = (ControversialInfo) obj;
        // EqualsBuilder compares arrays element by element, so separate arrays with equal
        // ServiceInfo entries in the same order are equal.
        return new EqualsBuilder()
                .append(this.id, rhs.id)
                .append(this.firstResults, rhs.firstResults)
                .append(this.secondResults, rhs.secondResults).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder also hashes array contents, matching the element-wise equals.
        return new HashCodeBuilder(2055, 2057)
                .append(this.id)
                .append(this.firstResults)
                .append(this.secondResults).toHashCode();
    }
}
