package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): string alignment.
 */
public final class StringAlignment extends com.torrerio.data.Enum {

    private StringAlignment(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final StringAlignment LEFT = new StringAlignment(0, 0);
    public static final StringAlignment CENTER = new StringAlignment(1, 1);
    public static final StringAlignment RIGHT = new StringAlignment(2, 2);
    public static final StringAlignment DISTRIBUTED = new StringAlignment(3, 3);
}
