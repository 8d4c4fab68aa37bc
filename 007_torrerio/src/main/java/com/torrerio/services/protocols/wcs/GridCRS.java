/*
 * Holds six values describing a grid, four strings and two lists of Double for origin and offsets,
 * with a copy constructor and value-based equality and hashing over all six fields.
 */
package com.torrerio.services.protocols.wcs;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GridCRS {
    public String srsName;
    public String gridBaseCRS;
    public String gridType;
    public List<Double> gridOrigin;
    public List<Double> gridOffsets;
    public String gridCS;

    public GridCRS() {

    }

    public GridCRS(GridCRS gridCRS) {
        if (gridCRS == null)
            throw new IllegalArgumentException();
        srsName = gridCRS.srsName;
        gridBaseCRS = gridCRS.gridBaseCRS;
        gridType = gridCRS.gridType;
        // The origin and offset lists are assigned, not rebuilt, so the copy and the source refer
        // to the same lists and an element added to one appears in both.
        gridOrigin = gridCRS.gridOrigin;
        gridOffsets = gridCRS.gridOffsets;
        gridCS = gridCRS.gridCS;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return GridCRS.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        GridCRS obj = null;
        if (! (other instanceof GridCRS)) {
            return false;
        }
        obj = (GridCRS) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(srsName, obj.srsName);
        builder.append(gridBaseCRS, obj.gridBaseCRS);
        builder.append(gridType, obj.gridType);
        // The Double lists are compared with List.equals, which checks elements in order, so [0.0,
        // 1.0] and [1.0, 0.0] differ.
        builder.append(gridOrigin, obj.gridOrigin);
        builder.append(gridOffsets, obj.gridOffsets);
        builder.append(gridCS, obj.gridCS);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(11143, 11145);
        builder.append(srsName);
        builder.append(gridBaseCRS);
        builder.append(gridType);
        builder.append(gridOrigin);
        builder.append(gridOffsets);
        builder.append(gridCS);
        return builder.toHashCode();
    }
}
