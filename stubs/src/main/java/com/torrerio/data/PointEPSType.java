package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point epstype.
 */
public final class PointEPSType extends com.torrerio.data.Enum {

    private PointEPSType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static PointEPSType[] values() {
        Enum[] enums = getEnums(PointEPSType.class);
        PointEPSType[] result = new PointEPSType[enums.length];
        System.arraycopy(enums, 0, result, 0, enums.length);
        return result;
    }
    public static final PointEPSType None = new PointEPSType(0, 0);
}
