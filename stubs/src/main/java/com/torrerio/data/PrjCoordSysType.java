package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class PrjCoordSysType extends Enum {

    private PrjCoordSysType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final PrjCoordSysType PCS_EARTH_LONGITUDE_LATITUDE = new PrjCoordSysType(0, 0);
    public static final PrjCoordSysType PCS_NON_EARTH = new PrjCoordSysType(1, 1);
    public static final PrjCoordSysType PCS_WGS_1984_WEB_MERCATOR = new PrjCoordSysType(2, 2);
    public static final PrjCoordSysType PCS_USER_DEFINED = new PrjCoordSysType(3, 3);
}
