package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a node animation of a model.
 */
public class NodeAnimation extends InternalHandleDisposable {

    NodeAnimation(long handle) {
        setHandle(handle, true);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
