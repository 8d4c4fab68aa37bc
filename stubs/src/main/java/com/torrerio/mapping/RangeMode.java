package com.torrerio.mapping;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the way a range thematic map splits values.
 */
public final class RangeMode extends Enum {
    public static final RangeMode CUSTOMINTERVAL = new RangeMode(0, 0);
    public static final RangeMode LOGARITHM = new RangeMode(1, 1);
    public static final RangeMode SQUAREROOT = new RangeMode(2, 2);

    private RangeMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final RangeMode EQUALINTERVAL = new RangeMode(3, 3);
    public static final RangeMode QUANTILE = new RangeMode(4, 4);
    public static final RangeMode STDDEVIATION = new RangeMode(5, 5);
}
