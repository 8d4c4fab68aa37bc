package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the resampling of an image pyramid.
 */
public final class PyramidResampleType extends Enum {

    private PyramidResampleType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final PyramidResampleType NONE = new PyramidResampleType(0, 0);
    public static final PyramidResampleType NEAREST = new PyramidResampleType(1, 1);
    public static final PyramidResampleType AVERAGE = new PyramidResampleType(2, 2);
    public static final PyramidResampleType AVERAGE_MAGPHASE = new PyramidResampleType(3, 3);
}
