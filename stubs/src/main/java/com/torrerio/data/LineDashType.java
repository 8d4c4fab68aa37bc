package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): line dash type.
 */
public final class LineDashType extends com.torrerio.data.Enum {

    private LineDashType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final LineDashType DASH = new LineDashType(0, 0);
    public static final LineDashType DOT = new LineDashType(1, 1);
    public static final LineDashType DASHDOT = new LineDashType(2, 2);
    public static final LineDashType DASHDOTDOT = new LineDashType(3, 3);
    public static final LineDashType SOLID = new LineDashType(4, 4);
}
