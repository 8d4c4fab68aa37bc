package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a field of a dataset.
 */
public class FieldInfo extends InternalHandleDisposable {

    public String getName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isSystemField() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
