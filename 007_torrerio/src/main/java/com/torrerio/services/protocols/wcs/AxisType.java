/*
 * Holds an axis description made of a list of keys, a data type and an identifier, and compares
 * instances by those three values. The copy constructor gives the new object its own key list, and
 * equals and hashCode read the same fields so that equal objects always hash alike.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AxisType {
    public List<String> availableKeys;
    public String dataType;
    public String identifier;

    public AxisType() {

    }

    public AxisType(AxisType axisType) {
        if (axisType == null)
            throw new IllegalArgumentException();
        // A null key list stays null in the copy; equality treats null and an empty list as
        // different, so turning one into the other would make the copy unequal to its source.
        if (axisType.availableKeys != null) {
            availableKeys = new ArrayList<String>();
            for (String str : axisType.availableKeys) {
                availableKeys.add(str);
            }
        }
        dataType = axisType.dataType;
        identifier = axisType.identifier;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    /**
     * The superclass is Object, so this returns true without calling Object.equals, whose identity
     * check would make every distinct pair unequal.
     */
    private boolean superEquals(Object other) {
        return AxisType.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        AxisType obj = null;
        if (! (other instanceof AxisType)) {
            return false;
        }
        obj = (AxisType) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(availableKeys, obj.availableKeys);
        builder.append(dataType, obj.dataType);
        builder.append(identifier, obj.identifier);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seed numbers must be odd, or HashCodeBuilder throws IllegalArgumentException.
        HashCodeBuilder builder = new HashCodeBuilder(12021, 12023);
        builder.append(availableKeys);
        builder.append(dataType);
        builder.append(identifier);
        return builder.toHashCode();
    }
}
