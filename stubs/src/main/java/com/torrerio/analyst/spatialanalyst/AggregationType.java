package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class AggregationType extends Enum {

    private AggregationType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
