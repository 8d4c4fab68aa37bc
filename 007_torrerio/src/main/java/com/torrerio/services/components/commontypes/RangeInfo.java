/*
 * Describes a value range by a RangeType, a FieldType for its values, and min and max bounds kept
 * as strings. Because the bounds are strings, equals compares them as text, so "1" and "1.0" make
 * different ranges. The copy constructor copies all four references.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RangeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public RangeType type;

    public FieldType valueType;

    public String min;

    public String max;

    public RangeInfo() {
        super();
    }

    public RangeInfo(RangeInfo other) {
        this.type = other.type;
        this.valueType = other.valueType;
        this.min = other.min;
        this.max = other.max;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RangeInfo rhs = (RangeInfo) obj;
        return new EqualsBuilder()
                .append(this.type, rhs.type)
                .append(this.valueType, rhs.valueType)
                .append(this.min, rhs.min)
                .append(this.max, rhs.max).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2375, 2377)
                .append(this.type)
                .append(this.valueType)
                .append(this.min)
                .append(this.max).toHashCode();
    }
}
