package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the unit of a neighbourhood.
 */
public final class NeighbourUnitType extends Enum {

    private NeighbourUnitType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final NeighbourUnitType CELL = new NeighbourUnitType(0, 0);
    public static final NeighbourUnitType MAP = new NeighbourUnitType(1, 1);
}
