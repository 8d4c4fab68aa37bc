package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the unit of a slope.
 */
public final class SlopeType extends Enum {
    public static final SlopeType DEGREE = new SlopeType(1, 1);
    public static final SlopeType RADIAN = new SlopeType(2, 2);
    public static final SlopeType PERCENT = new SlopeType(3, 3);

    private SlopeType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
