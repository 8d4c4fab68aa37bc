package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parametric text.
 */
public class GeoTextParametric extends GeometryParametric {

    @Override
    public void dispose() {
        clearHandle();
    }
}
