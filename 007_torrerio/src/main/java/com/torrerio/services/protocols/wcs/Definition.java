/*
 * Pairs a set of possible values with a default value and a data type, copying the possible values
 * through PossibleValues' copy constructor and comparing and hashing all three fields.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Definition {
    public PossibleValues possibleValues;
    public String defaultValue;
    public String dataType;

    public Definition() {

    }

    public Definition(Definition definition) {
        if (definition == null)
            throw new IllegalArgumentException();
        // The possible values are copied only when present; the two strings are assigned directly.
        if (definition.possibleValues != null) {
            possibleValues = new PossibleValues(definition.possibleValues);
        }
        defaultValue = definition.defaultValue;
        dataType = definition.dataType;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return Definition.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        Definition obj = null;
        if (! (other instanceof Definition)) {
            return false;
        }
        obj = (Definition) other;
        EqualsBuilder builder = new EqualsBuilder();
        // PossibleValues compares by its type, list and both bounds, so two definitions whose
        // separate PossibleValues objects hold equal content are equal.
        builder.append(possibleValues, obj.possibleValues);
        builder.append(defaultValue, obj.defaultValue);
        builder.append(dataType, obj.dataType);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(12025, 12027);
        builder.append(possibleValues);
        builder.append(defaultValue);
        builder.append(dataType);
        return builder.toHashCode();
    }
}
