package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): value type.
 */
public final class ValueType extends com.torrerio.data.Enum {

    private ValueType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
