/*
 * Filters display by a field's values, using a field name, a display mode and an array of long
 * values. It supports copying and value equality.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FieldValuesDisplayFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 按其值过滤显示的字段。 */
    public String fieldName;

    public FieldValuesDisplayMode fieldValuesDisplayMode;

    /** 要显示（或隐藏）的字段值。 */
    public long[] values;

    public FieldValuesDisplayFilter() {
        super();
    }

    public FieldValuesDisplayFilter(FieldValuesDisplayFilter other) {
        this.fieldName = other.fieldName;
        this.fieldValuesDisplayMode = other.fieldValuesDisplayMode;
        // values is cloned so the copy owns its array; the name and mode are copied as references.
        this.values = other.values == null ? null : other.values.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        FieldValuesDisplayFilter other = (FieldValuesDisplayFilter) obj;
        // values are compared element by element in order, and a null array equals only null.
        return new EqualsBuilder()
                .append(fieldName, other.fieldName)
                .append(fieldValuesDisplayMode, other.fieldValuesDisplayMode)
                .append(values, other.values)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with array contents rather than identity.
        return new HashCodeBuilder(2143, 2145)
                .append(fieldName)
                .append(fieldValuesDisplayMode)
                .append(values)
                .toHashCode();
    }
}
