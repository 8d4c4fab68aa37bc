package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a compound geometry.
 */
public class GeoCompound extends Geometry {

    GeoCompound(long handle) {
        setHandle(handle, true);
    }

    /** Reloads the parts of a compound geometry from its native object. */
    static void refresh(GeoCompound geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
