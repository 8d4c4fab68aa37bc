package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D text.
 */
public class GeoText3D extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }

    public int getPartCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
