package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the region style of a legend item.
 */
public final class GeoLegendRegionType extends Enum {

    private GeoLegendRegionType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
