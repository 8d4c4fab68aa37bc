package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): intended usage.
 */
public final class IntendedUsage extends com.torrerio.data.Enum {

    private IntendedUsage(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
