package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the line style of a legend item.
 */
public final class GeoLegendLineType extends Enum {

    private GeoLegendLineType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
