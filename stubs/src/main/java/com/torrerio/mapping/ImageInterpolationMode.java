package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): image interpolation mode.
 */
public final class ImageInterpolationMode extends com.torrerio.data.Enum {

    private ImageInterpolationMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ImageInterpolationMode DEFAULT = new ImageInterpolationMode(0, 0);
    public static final ImageInterpolationMode HIGH = new ImageInterpolationMode(1, 1);
    public static final ImageInterpolationMode LOW = new ImageInterpolationMode(2, 2);
    public static final ImageInterpolationMode NEARESTNEIGHBOR = new ImageInterpolationMode(3, 3);
    public static final ImageInterpolationMode HIGHQUALITYBILINEAR = new ImageInterpolationMode(4, 4);
    public static final ImageInterpolationMode HIGHQUALITYBICUBIC = new ImageInterpolationMode(5, 5);
}
