package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an oriented bounding box.
 */
public class OrientedBoundingBox extends InternalHandleDisposable {

    OrientedBoundingBox(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
