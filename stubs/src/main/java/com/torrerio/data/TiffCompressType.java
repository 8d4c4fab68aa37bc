package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the compression of a TIFF file.
 */
public final class TiffCompressType extends Enum {

    private TiffCompressType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final TiffCompressType NONE = new TiffCompressType(0, 0);
    public static final TiffCompressType LZW = new TiffCompressType(1, 1);
    public static final TiffCompressType DEFLATE = new TiffCompressType(2, 2);
    public static final TiffCompressType JPEG = new TiffCompressType(3, 3);
}
