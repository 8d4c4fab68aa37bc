package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D model.
 */
public class Model extends InternalHandleDisposable {

    Model(long handle) {
        setHandle(handle, true);
    }

    public byte[] toStreamFile() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
