package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a geodesic line.
 */
public final class GeodesicLineType extends Enum {

    private GeodesicLineType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final GeodesicLineType GREAT_CIRCLE = new GeodesicLineType(0, 0);
}
