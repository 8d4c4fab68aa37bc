package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): line join type.
 */
public final class LineJoinType extends com.torrerio.data.Enum {

    private LineJoinType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final LineJoinType BEVEL = new LineJoinType(0, 0);
    public static final LineJoinType MITER = new LineJoinType(1, 1);
    public static final LineJoinType ROUND = new LineJoinType(2, 2);
}
