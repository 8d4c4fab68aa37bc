package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): range type.
 */
public final class RangeType extends com.torrerio.data.Enum {

    private RangeType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
