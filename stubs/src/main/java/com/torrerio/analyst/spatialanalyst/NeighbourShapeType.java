package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the shape of a neighbourhood.
 */
public final class NeighbourShapeType extends Enum {

    private NeighbourShapeType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final NeighbourShapeType RECTANGLE = new NeighbourShapeType(0, 0);
    public static final NeighbourShapeType CIRCLE = new NeighbourShapeType(1, 1);
    public static final NeighbourShapeType ANNULUS = new NeighbourShapeType(2, 2);
    public static final NeighbourShapeType WEDGE = new NeighbourShapeType(3, 3);
}
