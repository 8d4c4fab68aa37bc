package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class VectorPyramidMethod extends Enum {
    public static final VectorPyramidMethod GRID = new VectorPyramidMethod(0, 0);
    public static final VectorPyramidMethod TOPOLOGY = new VectorPyramidMethod(1, 1);

    private VectorPyramidMethod(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
