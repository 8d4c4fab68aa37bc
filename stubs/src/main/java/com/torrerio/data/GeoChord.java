package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a chord.
 */
public class GeoChord extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }
}
