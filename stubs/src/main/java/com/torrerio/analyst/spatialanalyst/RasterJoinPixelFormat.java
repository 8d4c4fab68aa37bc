package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an option of the spatial analysis.
 */
public final class RasterJoinPixelFormat extends Enum {

    private RasterJoinPixelFormat(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final RasterJoinPixelFormat RJPBYTE = new RasterJoinPixelFormat(0, 0);
    public static final RasterJoinPixelFormat RJPDOUBLE = new RasterJoinPixelFormat(1, 1);
    public static final RasterJoinPixelFormat RJPFBIT = new RasterJoinPixelFormat(2, 2);
    public static final RasterJoinPixelFormat RJPFIRST = new RasterJoinPixelFormat(3, 3);
    public static final RasterJoinPixelFormat RJPFLOAT = new RasterJoinPixelFormat(4, 4);
    public static final RasterJoinPixelFormat RJPLAST = new RasterJoinPixelFormat(5, 5);
    public static final RasterJoinPixelFormat RJPLONG = new RasterJoinPixelFormat(6, 6);
    public static final RasterJoinPixelFormat RJPLONGLONG = new RasterJoinPixelFormat(7, 7);
    public static final RasterJoinPixelFormat RJPMAJORITY = new RasterJoinPixelFormat(8, 8);
    public static final RasterJoinPixelFormat RJPMAX = new RasterJoinPixelFormat(9, 9);
    public static final RasterJoinPixelFormat RJPMIN = new RasterJoinPixelFormat(10, 10);
    public static final RasterJoinPixelFormat RJPMONO = new RasterJoinPixelFormat(11, 11);
    public static final RasterJoinPixelFormat RJPRGB = new RasterJoinPixelFormat(12, 12);
    public static final RasterJoinPixelFormat RJPRJPRGBAFBit = new RasterJoinPixelFormat(13, 13);
    public static final RasterJoinPixelFormat RJPTBYTE = new RasterJoinPixelFormat(14, 14);
}
