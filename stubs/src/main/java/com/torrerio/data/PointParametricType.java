package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point parametric type.
 */
public final class PointParametricType extends com.torrerio.data.Enum {

    private PointParametricType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static PointParametricType[] values() {
        Enum[] enums = getEnums(PointParametricType.class);
        PointParametricType[] result = new PointParametricType[enums.length];
        System.arraycopy(enums, 0, result, 0, enums.length);
        return result;
    }
    public static final PointParametricType None = new PointParametricType(0, 0);
}
