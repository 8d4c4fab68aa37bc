package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 dtype.
 */
public final class Theme3DType extends com.torrerio.data.Enum {

    private Theme3DType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final Theme3DType LABEL3D = new Theme3DType(0, 0);
    public static final Theme3DType RANGE3D = new Theme3DType(1, 1);
    public static final Theme3DType UNIQUE3D = new Theme3DType(2, 2);
}
