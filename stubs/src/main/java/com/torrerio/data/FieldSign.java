package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): field sign.
 */
public final class FieldSign extends com.torrerio.data.Enum {

    private FieldSign(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final FieldSign GEOMETRY = new FieldSign(0, 0);
}
