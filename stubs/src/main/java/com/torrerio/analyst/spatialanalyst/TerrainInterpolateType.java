package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class TerrainInterpolateType extends Enum {
    public static final TerrainInterpolateType IDW = new TerrainInterpolateType(0, 0);

    private TerrainInterpolateType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
