/*
 * Describes the range of a coverage: an identifier, a Definition, lists of null values and
 * interpolation method names, and a list of AxisType entries. The copy constructor rebuilds every
 * list and copies the definition and each axis through their own copy constructors, so the copy
 * holds its own lists and nested objects, and equals and hashCode compare all five fields.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RangeType {
    public String identifier;
    public Definition definition;
    public List<String> nullValueList;
    public List<String> interpolationMethods;
    public List<AxisType> axisList;

    public RangeType() {

    }

    public RangeType(RangeType rangeType) {
        if (rangeType == null)
            throw new IllegalArgumentException();
        identifier = rangeType.identifier;

        if (rangeType.definition != null) {
            definition = new Definition(rangeType.definition);
        }

        // Each list is copied only when present; a null list stays null, which keeps the copy
        // equal to the source because null and empty lists compare unequal.
        if (rangeType.nullValueList != null) {
            nullValueList = new ArrayList<String>();
            for (String str : rangeType.nullValueList){
                nullValueList.add(str);
            }
        }

        if (rangeType.interpolationMethods != null) {
            interpolationMethods = new ArrayList<String>();
            for (String str : rangeType.interpolationMethods) {
                interpolationMethods.add(str);
            }
        }

        if (rangeType.axisList != null) {
            axisList = new ArrayList<AxisType>();
            for (AxisType axisType : rangeType.axisList) {
                // A null entry in axisList makes AxisType's copy constructor throw
                // IllegalArgumentException, so the source list must hold no nulls.
                axisList.add(new AxisType(axisType));
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return RangeType.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        RangeType obj = null;
        if (! (other instanceof RangeType)) {
            return false;
        }
        obj = (RangeType) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(identifier, obj.identifier);
        builder.append(definition, obj.definition);
        builder.append(nullValueList, obj.nullValueList);
        builder.append(interpolationMethods, obj.interpolationMethods);
        // Lists compare in order, so the same axes in a different order make two range types
        // unequal.
        builder.append(axisList, obj.axisList);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(12033, 12035);
        builder.append(identifier);
        builder.append(definition);
        builder.append(nullValueList);
        builder.append(interpolationMethods);
        builder.append(axisList);
        return builder.toHashCode();
    }
}
