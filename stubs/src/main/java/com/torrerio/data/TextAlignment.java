package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class TextAlignment extends Enum {
    public static final TextAlignment BOTTOMLEFT = new TextAlignment(0, 0);

    private TextAlignment(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final TextAlignment TOPLEFT = new TextAlignment(1, 1);
    public static final TextAlignment TOPCENTER = new TextAlignment(2, 2);
    public static final TextAlignment TOPRIGHT = new TextAlignment(3, 3);
    public static final TextAlignment BASELINELEFT = new TextAlignment(4, 4);
    public static final TextAlignment BASELINECENTER = new TextAlignment(5, 5);
    public static final TextAlignment BASELINERIGHT = new TextAlignment(6, 6);
    public static final TextAlignment BOTTOMCENTER = new TextAlignment(7, 7);
    public static final TextAlignment BOTTOMRIGHT = new TextAlignment(8, 8);
    public static final TextAlignment MIDDLELEFT = new TextAlignment(9, 9);
    public static final TextAlignment MIDDLECENTER = new TextAlignment(10, 10);
    public static final TextAlignment MIDDLERIGHT = new TextAlignment(11, 11);
}
