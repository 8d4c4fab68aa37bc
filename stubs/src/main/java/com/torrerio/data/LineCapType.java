package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): line cap type.
 */
public final class LineCapType extends com.torrerio.data.Enum {

    private LineCapType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final LineCapType FLAT = new LineCapType(0, 0);
    public static final LineCapType ROUND = new LineCapType(1, 1);
    public static final LineCapType SQUARE = new LineCapType(2, 2);
}
