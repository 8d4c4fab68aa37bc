package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): string alignment.
 */
public final class StringAlignment extends com.torrerio.data.Enum {

    private StringAlignment(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
