package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the end type of a line buffer.
 */
public final class BufferEndType extends Enum {

    private BufferEndType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final BufferEndType ROUND = new BufferEndType(1, 1);
    public static final BufferEndType FLAT = new BufferEndType(2, 2);
}
