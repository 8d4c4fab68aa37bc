/*
 * Describes which values are allowed, using a ValueType kind, a list of string values and a
 * numeric minimum and maximum. The copy constructor gives the copy its own value list, and equals
 * and hashCode compare the kind, the list and both bounds.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PossibleValues {

    /**
     * The four kinds are only stored and compared here; nothing in this class checks that the list
     * or the bounds agree with the chosen kind.
     */
    public enum ValueType {
        AllowedValues,
        AnyValue,
        NoValues,
        ValuesReference;
    }

    public ValueType type;
    public List<String> values;
    /**
     * The bounds are primitives, so a default-constructed object holds 0.0 for both rather than an
     * unset marker.
     */
    public double minValue;
    public double maxValue;

    public PossibleValues() {

    }

    public PossibleValues(PossibleValues possibleValues) {
        if (possibleValues == null)
            throw new IllegalArgumentException();

        type = possibleValues.type;
        if (possibleValues.values != null) {
            values = new ArrayList<String>();
            for (String str : possibleValues.values) {
                values.add(str);
            }
        }
        minValue = possibleValues.minValue;
        maxValue = possibleValues.maxValue;
    }


    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return PossibleValues.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        PossibleValues obj = null;
        if (! (other instanceof PossibleValues)) {
            return false;
        }
        obj = (PossibleValues) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(type, obj.type);
        builder.append(values, obj.values);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 are unequal.
        builder.append(minValue, obj.minValue);
        builder.append(maxValue, obj.maxValue);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(12029, 12031);
        builder.append(type);
        builder.append(values);
        builder.append(minValue);
        builder.append(maxValue);
        return builder.toHashCode();
    }
}
