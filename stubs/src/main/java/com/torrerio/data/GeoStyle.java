package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the drawing style of a geometry.
 */
public class GeoStyle extends InternalHandleDisposable {

    GeoStyle(long handle) {
        setHandle(handle, true);
    }

    public GeoStyle() {
    }

    @Override
    public GeoStyle clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
