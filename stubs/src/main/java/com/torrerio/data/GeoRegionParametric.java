package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parametric region.
 */
public class GeoRegionParametric extends GeometryParametric {

    @Override
    public void dispose() {
        clearHandle();
    }
}
