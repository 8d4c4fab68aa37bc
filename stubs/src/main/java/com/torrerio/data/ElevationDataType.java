package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of elevation data.
 */
public final class ElevationDataType extends Enum {

    private ElevationDataType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ElevationDataType SRTMV4 = new ElevationDataType(1, 1);

    /** The UGC value handed to the native side. */
    int a() {
        return getUGCValue();
    }
    public static final ElevationDataType FIXEDELEVATION = new ElevationDataType(2, 2);
    public static final ElevationDataType USERDEM = new ElevationDataType(3, 3);

    public static ElevationDataType valueOf(String name) {
        return (ElevationDataType) parse(ElevationDataType.class, name);
    }
}
