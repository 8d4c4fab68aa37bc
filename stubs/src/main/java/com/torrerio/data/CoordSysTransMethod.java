package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class CoordSysTransMethod extends Enum {

    private CoordSysTransMethod(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final CoordSysTransMethod MTH_COORDINATE_FRAME = new CoordSysTransMethod(0, 0);
    public static final CoordSysTransMethod MTH_GEOCENTRIC_TRANSLATION = new CoordSysTransMethod(1, 1);
    public static final CoordSysTransMethod MTH_MOLODENSKY = new CoordSysTransMethod(2, 2);
}
