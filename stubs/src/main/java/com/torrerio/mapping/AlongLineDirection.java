package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): along line direction.
 */
public final class AlongLineDirection extends com.torrerio.data.Enum {

    private AlongLineDirection(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
