package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): how a dataset stores its data.
 */
public final class EncodeType extends Enum {

    private EncodeType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final EncodeType NONE = new EncodeType(0, 0);
    public static final EncodeType BYTE = new EncodeType(1, 1);
    public static final EncodeType INT16 = new EncodeType(2, 2);
    public static final EncodeType INT24 = new EncodeType(3, 3);
    public static final EncodeType INT32 = new EncodeType(4, 4);
    public static final EncodeType DCT = new EncodeType(8, 8);
    public static final EncodeType SGL = new EncodeType(9, 9);
    public static final EncodeType LZW = new EncodeType(11, 11);
    public static final EncodeType COMPOUND = new EncodeType(17, 17);
}
