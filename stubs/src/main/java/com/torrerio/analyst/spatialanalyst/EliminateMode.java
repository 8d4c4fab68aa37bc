package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class EliminateMode extends Enum {
    public static final EliminateMode ELIMINATE_BY_BORDER = new EliminateMode(0, 0);

    private EliminateMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
