package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class DissolveType extends Enum {
    public static final DissolveType MULTIPART = new DissolveType(0, 0);

    private DissolveType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
