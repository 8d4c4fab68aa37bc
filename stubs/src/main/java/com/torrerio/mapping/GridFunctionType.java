package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a raster function applied to a mosaic layer.
 */
public final class GridFunctionType extends com.torrerio.data.Enum {

    private GridFunctionType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final GridFunctionType GFHillShade = new GridFunctionType(0, 0);
    public static final GridFunctionType GFOrtho = new GridFunctionType(1, 1);
    public static final GridFunctionType GFSlope = new GridFunctionType(2, 2);
    public static final GridFunctionType GFAspect = new GridFunctionType(3, 3);
}
