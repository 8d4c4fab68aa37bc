/*
 * Serializable holder for a single data name. Equality and hashing are based on that name alone,
 * and the copy constructor copies only it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dataName;

    public RealspaceDataInfo() {
        super();
    }

    public RealspaceDataInfo(RealspaceDataInfo other) {
        this.dataName = other.dataName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RealspaceDataInfo rhs = (RealspaceDataInfo) obj;
        // Two null names compare equal, and a null name never equals a non-null one.
        return new EqualsBuilder()
                .append(this.dataName, rhs.dataName).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2379, 2381)
                .append(this.dataName).toHashCode();
    }
}
