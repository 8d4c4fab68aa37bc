package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): clipping type.
 */
public final class ClippingType extends com.torrerio.data.Enum {

    private ClippingType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ClippingType KEEPINSIDE = new ClippingType(0, 0);
    public static final ClippingType KEEPOUTSIDE = new ClippingType(1, 1);
}
