package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): fill gradient mode.
 */
public final class FillGradientMode extends com.torrerio.data.Enum {

    private FillGradientMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final FillGradientMode NONE = new FillGradientMode(0, 0);
    public static final FillGradientMode LINEAR = new FillGradientMode(1, 1);
    public static final FillGradientMode RADIAL = new FillGradientMode(2, 2);
    public static final FillGradientMode CONICAL = new FillGradientMode(3, 3);
    public static final FillGradientMode SQUARE = new FillGradientMode(4, 4);
}
