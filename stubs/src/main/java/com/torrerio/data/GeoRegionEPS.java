package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a region of the EPS geometry model.
 */
public class GeoRegionEPS extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
