package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class ReclassSegmentType extends Enum {
    public static final ReclassSegmentType CLOSEOPEN = new ReclassSegmentType(0, 0);
    public static final ReclassSegmentType OPENCLOSE = new ReclassSegmentType(1, 1);

    private ReclassSegmentType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
