package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class RasterJoinType extends Enum {

    private RasterJoinType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final RasterJoinType RJMFIRST = new RasterJoinType(0, 0);
    public static final RasterJoinType RJMLAST = new RasterJoinType(1, 1);
    public static final RasterJoinType RJMMAX = new RasterJoinType(2, 2);
    public static final RasterJoinType RJMMIN = new RasterJoinType(3, 3);
    public static final RasterJoinType RJMMean = new RasterJoinType(4, 4);
}
