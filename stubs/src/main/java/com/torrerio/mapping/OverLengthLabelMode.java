package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): over length label mode.
 */
public final class OverLengthLabelMode extends com.torrerio.data.Enum {

    private OverLengthLabelMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final OverLengthLabelMode NONE = new OverLengthLabelMode(0, 0);
}
