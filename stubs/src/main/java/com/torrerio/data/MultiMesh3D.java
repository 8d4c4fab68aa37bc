package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a set of 3D meshes.
 */
public class MultiMesh3D extends InternalHandleDisposable {

    MultiMesh3D(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
